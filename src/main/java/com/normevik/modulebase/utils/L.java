package com.normevik.modulebase.utils;

import android.util.Log;

/**
 * Log helper.
 */
public class L {
    private static final String TAG = "elink";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
