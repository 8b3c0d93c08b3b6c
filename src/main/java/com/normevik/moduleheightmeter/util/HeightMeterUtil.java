package com.normevik.moduleheightmeter.util;

/**
 * The height meter's units: 0 cm, 1 inch, 2 feet and inches.
 */
public class HeightMeterUtil {
    private static final HeightMeterUtil sInstance = new HeightMeterUtil();
    private static final String[] UNITS = {"cm", "inch", "ft-in"};

    public static HeightMeterUtil getInstance() {
        return sInstance;
    }

    public String getHeightUnitStr(int unit) {
        return unit >= 0 && unit < UNITS.length ? UNITS[unit] : "";
    }
}
