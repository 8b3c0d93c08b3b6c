package com.normevik.modulebase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler of values from its range's start to its end in steps of 0.1: the value selected is under the middle mark,
 * and a drag moves it. The listener hears the value selected, at once when set.
 */
public class RulerSelectView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStart, mEnd;
    private int mPosition;
    private float mDownX;
    private OnRulerSelectChangeListener mListener;

    public interface OnRulerSelectChangeListener {
        void onChange(RulerSelectView view, int position, float value);
    }

    public RulerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
    }

    public void setRulerRange(float start, float end) {
        mStart = start;
        mEnd = end;
        setSelectedPosition(mPosition);
    }

    /** Selects the value that many steps from the start (kept within the range). */
    public void setSelectedPosition(int position) {
        mPosition = Math.max(0, Math.min(Math.round((mEnd - mStart) * 10), position));
        if (mListener != null) mListener.onChange(this, mPosition, getValue());
        invalidate();
    }

    public float getValue() {
        return Math.round((mStart + mPosition * 0.1f) * 10) / 10f;
    }

    public void setRulerSelectChangeListener(OnRulerSelectChangeListener listener) {
        mListener = listener;
        listener.onChange(this, mPosition, getValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) mDownX = event.getX();
        float step = 12 * getResources().getDisplayMetrics().density;
        int moved = Math.round((mDownX - event.getX()) / step);
        if (moved != 0) {
            mDownX = event.getX();
            setSelectedPosition(mPosition + moved);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 12 * getResources().getDisplayMetrics().density, middle = getWidth() / 2f;
        for (int i = 0; i <= Math.round((mEnd - mStart) * 10); i++) {
            float x = middle + (i - mPosition) * step;
            canvas.drawLine(x, 0, x, i % 10 == 0 ? getHeight() / 2f : getHeight() / 4f, mPaint);
        }
        canvas.drawLine(middle, 0, middle, getHeight(), mPaint);
    }
}
