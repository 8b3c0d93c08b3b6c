package com.normevik.modulebase.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One digit, 0 to 9: set at once, or scrolled up to (one digit each 50 ms, 9 going round to 0).
 */
public class ScrollNumView extends AppCompatTextView {
    private int mNum;
    private int mGen;

    public ScrollNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNum(0);
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mGen++;
        mNum = num;
        setText(String.valueOf(num));
    }

    /** Scrolls to the digit, starting after delay ms. */
    public void scrollNum(int num, long delay) {
        int gen = mGen;
        postDelayed(() -> step(num, gen), delay);
    }

    private void step(int num, int gen) {
        if (gen != mGen || mNum == num) return;
        mNum = (mNum + 1) % 10;
        setText(String.valueOf(mNum));
        postDelayed(() -> step(num, gen), 50);
    }
}
