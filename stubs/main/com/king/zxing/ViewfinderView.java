// Stand-in for zxing-lite 1.x (com.king.zxing), whose 1.x API no served registry has: the called members only.
package com.king.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview.
 */
public class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        setVisibility(VISIBLE);
    }
}
