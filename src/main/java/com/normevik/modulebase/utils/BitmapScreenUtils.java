/*
 * Draws the views into one ARGB bitmap on a white fill, each view below the one before it. The
 * bitmap is as wide as the widest view and as tall as all the heights added together. For example,
 * views of 100x40 and 80x60 give 100x100, with white to the right of the narrower view.
 */
package com.normevik.modulebase.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Pictures of views, stacked top to bottom on white.
 */
public class BitmapScreenUtils {

    public static Bitmap getScreenBitmap(View... views) {
        return getScreenBitmap(Arrays.asList(views));
    }

    public static Bitmap getScreenBitmap(List<View> views) {
        int width = 0, height = 0;
        for (View view : views) {
            width = Math.max(width, view.getWidth());
            height += view.getHeight();
        }
        // With no views, or none laid out yet, the method returns null, because createBitmap
        // rejects a zero size.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View view : views) {
            view.draw(canvas);
            // Translations add up on the canvas, so each view starts where the last one ended.
            canvas.translate(0, view.getHeight());
        }
        return bitmap;
    }
}
