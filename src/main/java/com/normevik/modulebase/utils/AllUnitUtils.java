package com.normevik.modulebase.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Weights in the scales' units: 0 kg, 1 lb, 2 jin (half a kilogram), 3 st.
 */
public class AllUnitUtils {
    private static final float[] PER_KG = {1f, 2.2046226f, 2f, 0.157473f};

    /** A weight in the unit as kg, with point decimals. */
    public static String getWeightToKg(int unit, String value, int point) {
        return round(Float.parseFloat(value) / PER_KG[unit], point);
    }

    /** A weight in kg in the unit, with point decimals. */
    public static String getWeightKgToOther(int unit, String kg, int point) {
        return round(Float.parseFloat(kg) * PER_KG[unit], point);
    }

    private static String round(float value, int point) {
        return new BigDecimal(Float.toString(value)).setScale(point, RoundingMode.HALF_UP).toPlainString();
    }
}
