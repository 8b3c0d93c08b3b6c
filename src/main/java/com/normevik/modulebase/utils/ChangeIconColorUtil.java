package com.normevik.modulebase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Icons in a colour of the screen's theme.
 */
public class ChangeIconColorUtil {

    /** The icon tinted with the colour; the resource's own drawable is left as it is. */
    public static Drawable getTintDrawable(Context context, int iconRes, int color) {
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, iconRes).mutate());
        DrawableCompat.setTint(icon, color);
        return icon;
    }

    /** A tinted copy of the drawable. */
    public static Drawable getTintDrawable(Drawable drawable, int color) {
        Drawable icon = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(icon, color);
        return icon;
    }
}
