package com.normevik.modulebase.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One digit, 0 to 9: set at once, or scrolled up to (one digit each 50 ms, 9 going round to 0).
 */
public class ScrollNumView extends AppCompatTextView {
    private int mNum;

    public ScrollNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNum(0);
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        removeCallbacks(null);
        mNum = num;
        setText(String.valueOf(num));
    }

    /** Scrolls to the digit, starting after delay ms. */
    public void scrollNum(int num, long delay) {
        postDelayed(() -> step(num), delay);
    }

    private void step(int num) {
        if (mNum == num) return;
        mNum = (mNum + 1) % 10;
        setText(String.valueOf(mNum));
        postDelayed(() -> step(num), 50);
    }
}
