package com.normevik.bluetoothlib.utils;

import java.math.BigDecimal;

/**
 * Values that devices send as whole numbers with a count of decimals.
 */
public class BleDensityUtil {
    private static final BleDensityUtil sInstance = new BleDensityUtil();

    public static BleDensityUtil getInstance() {
        return sInstance;
    }

    /** The value with that many decimals: (1205, 1) -> "120.5", (120, 0) -> "120". */
    public String holdDecimals(int value, int decimals) {
        return BigDecimal.valueOf(value, decimals).toPlainString();
    }
}
