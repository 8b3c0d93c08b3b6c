/*
 * Static getters and setters over one SharedPreferences file. init must be called first, with any
 * context, or sSp is null. Each setter writes with apply, which updates memory at once and the
 * disk later, so a getter called right after a setter already returns the new value.
 */
package com.normevik.moduleforeheadthermometer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The forehead thermometer module's settings ("temp_gun" preferences): the unit, and the fever and low alerts (°C,
 * 37.3 and 35.0 at first) with their sound.
 */
public class SPTempGun {
    private static SharedPreferences sSp;

    public static void init(Context context) {
        sSp = context.getApplicationContext().getSharedPreferences("temp_gun", Context.MODE_PRIVATE);
    }

    public static boolean isTempAlertEnable() {
        // Alerts stay on until they are turned off.
        return sSp.getBoolean("alert_enable", true);
    }

    public static void setTempAlertEnable(boolean enable) {
        sSp.edit().putBoolean("alert_enable", enable).apply();
    }

    public static float getTempAlertHigh() {
        return sSp.getFloat("alert_high", 37.3f);
    }

    public static void setTempAlertHigh(float celsius) {
        sSp.edit().putFloat("alert_high", celsius).apply();
    }

    public static float getTempAlertLow() {
        return sSp.getFloat("alert_low", 35.0f);
    }

    public static void setTempAlertLow(float celsius) {
        sSp.edit().putFloat("alert_low", celsius).apply();
    }

    public static void setTempUnit(int unit) {
        sSp.edit().putInt("unit", unit).apply();
    }
}
