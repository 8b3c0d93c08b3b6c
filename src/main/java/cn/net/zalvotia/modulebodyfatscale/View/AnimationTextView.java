/*
 * A plain AppCompatTextView with only the two-argument constructor, so it is meant to be inflated
 * from XML layouts.
 */
package cn.net.zalvotia.modulebodyfatscale.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The scale screens' title.
 */
public class AnimationTextView extends AppCompatTextView {
    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
