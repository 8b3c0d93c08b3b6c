package com.normevik.moduleforeheadthermometer.util;

/**
 * Temperatures: units 0 °C, 1 °F.
 */
public class TempGunUtil {

    public static String getUnitString(int unit) {
        return unit == 1 ? "℉" : "℃";
    }

    /** Rounded to one decimal. */
    public static float getPreFloat(float value) {
        return Math.round(value * 10) / 10f;
    }

    public static float getFByC(float celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static float getCByF(float fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /** A reading in its unit as °C, to its decimals. */
    public static float tempUnitToC(float temp, int unit, int point) {
        float celsius = unit == 1 ? getCByF(temp) : temp;
        float scale = (float) Math.pow(10, point);
        return Math.round(celsius * scale) / scale;
    }
}
