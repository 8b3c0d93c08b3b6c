/*
 * Clips the text view, background included, to an oval fitted to its size through an outline
 * provider.
 */
package com.normevik.modulebase.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A round view whose background is an avatar.
 */
public class RoundBgTextView extends AppCompatTextView {

    public RoundBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read on every outline update, so a view that is not square becomes an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
