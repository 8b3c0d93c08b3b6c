/*
 * Static helpers that build a Toast from a string resource or from text, and show it in the same
 * call.
 */
package com.normevik.modulebase.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast at once.
 */
public class MyToast {

    public static void makeText(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void makeText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
