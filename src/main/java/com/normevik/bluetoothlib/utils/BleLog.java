package com.normevik.bluetoothlib.utils;

import android.util.Log;

/**
 * The BLE layer's log.
 */
public class BleLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Under the layer's own tag. */
    public static void i(String msg) {
        i("BleLog", msg);
    }

    public static void e(String msg) {
        e("BleLog", msg);
    }
}
