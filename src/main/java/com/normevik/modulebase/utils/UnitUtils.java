package com.normevik.modulebase.utils;

/**
 * Units.
 */
public class UnitUtils {

    /** Celsius as Fahrenheit. */
    public static float CToF(float celsius) {
        return celsius * 9 / 5 + 32;
    }
}
