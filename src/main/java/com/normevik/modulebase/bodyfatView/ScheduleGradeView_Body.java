/*
 * Draws a grade bar. The width is split evenly among the ScheduleViewBean grades, each drawn as a
 * coloured strip with its name centred below it. A dark dot above the bar marks where mValue lies.
 * setList and setValue only store their value and call invalidate, so the next onDraw uses both.
 */
package com.normevik.modulebase.bodyfatView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The grades of a measure as a bar of equal coloured parts, each named under it, and a mark where the value lies.
 */
public class ScheduleGradeView_Body extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ScheduleViewBean> mList = new ArrayList<>();
    private float mValue;

    public ScheduleGradeView_Body(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<ScheduleViewBean> list) {
        mList = list;
        invalidate();
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mList.isEmpty()) return;
        // part is the width of one strip: a 300 px view with 3 grades gives part = 100.
        float density = getResources().getDisplayMetrics().density, part = (float) getWidth() / mList.size();
        // The strip runs from 12 dp to 18 dp. The dot, centred at 6 dp with a 4 dp radius, spans 2
        // to 10 dp, so strips drawn later never cover it.
        float top = 12 * density, bottom = top + 6 * density;
        mPaint.setTextSize(11 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mList.size(); i++) {
            ScheduleViewBean grade = mList.get(i);
            mPaint.setColor(grade.getColor());
            canvas.drawRect(i * part, top, (i + 1) * part, bottom, mPaint);
            canvas.drawText(grade.getName(), (i + 0.5f) * part, bottom + 14 * density, mPaint);
            // The value falls in a grade when min <= value < max. The last grade also takes any
            // value at or above its min, so values past the top still get a dot. Values below the
            // first min get none.
            if (mValue >= grade.getMin() && (mValue < grade.getMax() || i == mList.size() - 1)) {
                // This is the value's place within the grade: min 18.5, max 24 and value 21.25
                // give 0.5, which is x = 1.5 * 100 = 150 in grade 1. An empty range (max <= min)
                // puts the dot in the middle.
                float within = grade.getMax() > grade.getMin() ? (mValue - grade.getMin()) / (grade.getMax() - grade.getMin()) : 0.5f;
                float x = (i + Math.min(1, Math.max(0, within))) * part;
                mPaint.setColor(Color.DKGRAY);
                canvas.drawCircle(x, top / 2, 4 * density, mPaint);
            }
        }
    }
}
