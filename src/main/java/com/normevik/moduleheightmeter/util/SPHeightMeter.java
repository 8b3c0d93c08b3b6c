/*
 * Keeps the height meter's preferences file in a singleton. init must run before getInstance,
 * which returns null until then, and each call to init replaces the instance.
 */
package com.normevik.moduleheightmeter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The height meter module's settings ("height_meter" preferences): the height's unit.
 */
public class SPHeightMeter {
    private static SPHeightMeter sInstance;
    private final SharedPreferences mSp;

    private SPHeightMeter(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("height_meter", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPHeightMeter(context);
    }

    public static SPHeightMeter getInstance() {
        return sInstance;
    }

    public int getHeightUnit() {
        // Returns unit 0 until a unit is stored.
        return mSp.getInt("height_unit", 0);
    }

    public void setHeightUnit(int unit) {
        mSp.edit().putInt("height_unit", unit).apply();
    }
}
