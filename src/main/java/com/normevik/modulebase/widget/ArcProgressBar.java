/*
 * Clamps the stored progress and redraws on each change. onDraw paints a grey full track first,
 * then the progress sweep over it with the same paint, its colour switched between the two passes.
 */
package com.normevik.modulebase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress of 0 to 100 drawn on a 270° arc: the part done in the colour, under 20 in red.
 */
public class ArcProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 12dp stroke, converted to pixels.
        mPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the thick stroke, centred on the arc, stays inside the
        // view.
        float inset = mPaint.getStrokeWidth();
        RectF arc = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(Color.LTGRAY);
        // Angles run clockwise from three o'clock, so starting at 135° a 270° sweep ends at 45°,
        // leaving a gap at the bottom.
        canvas.drawArc(arc, 135, 270, false, mPaint);
        mPaint.setColor(mProgress < 20 ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x26, 0xA6, 0x9A));
        // For example, progress 50 sweeps 135°.
        canvas.drawArc(arc, 135, 270 * mProgress / 100f, false, mPaint);
    }
}
