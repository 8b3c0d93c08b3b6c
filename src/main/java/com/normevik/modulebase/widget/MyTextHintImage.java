/*
 * Inflates its row layout into itself and copies the android:text attribute into the label. It
 * keeps the value view, through which setTextHint writes the shown value and getText reads it.
 */
package com.normevik.modulebase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevik.modulebase.R;

/**
 * A settings row: its label (android:text), the value, and an arrow.
 */
public class MyTextHintImage extends LinearLayout {
    private final TextView mTvValue;

    public MyTextHintImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_text_hint_image, this, true);
        // Reads only android:text, so index 0 is that attribute; recycle returns the array to the
        // pool.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_hint_image_label)).setText(a.getText(0));
        a.recycle();
        mTvValue = findViewById(R.id.tv_hint_image_value);
    }

    public void setTextHint(String value) {
        mTvValue.setText(value);
    }

    public String getText() {
        return mTvValue.getText().toString();
    }
}
