package com.normevik.modulebase.utils;

/**
 * Standard ranges for a height.
 */
public class StandardHealthUtil {
    private static final StandardHealthUtil sInstance = new StandardHealthUtil();

    public static StandardHealthUtil getInstance() {
        return sInstance;
    }

    /**
     * The bounds (kg, decimals as given) of thin, normal, overweight and obese for the height (unit 0 cm, 1 inch): BMI
     * 10, 18.5, 24, 28 and 40.
     */
    public float[] getWeightStandardSection(Integer heightUnit, String height, int decimals) {
        float m = Float.parseFloat(height) * (heightUnit != null && heightUnit == 1 ? 2.54f : 1f) / 100;
        float[] bmi = {10f, 18.5f, 24f, 28f, 40f}, kg = new float[bmi.length];
        float scale = (float) Math.pow(10, decimals);
        for (int i = 0; i < bmi.length; i++) kg[i] = Math.round(bmi[i] * m * m * scale) / scale;
        return kg;
    }
}
