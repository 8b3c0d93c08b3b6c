package com.normevik.modulebase.utils;

import java.util.Locale;

/**
 * Device types and identifiers.
 */
public class DeviceTypeUtils {

    /** The last 12 characters of a device code's imei are its chip id (a MAC): "a1b2c3d4e5f6" -> "A1:B2:C3:D4:E5:F6". */
    public static String imeiToChipId(String imei) {
        StringBuilder chipId = new StringBuilder();
        for (int i = 0; i + 2 <= imei.length(); i += 2) {
            if (chipId.length() > 0) {
                chipId.append(':');
            }
            chipId.append(imei, i, i + 2);
        }
        return chipId.toString().toUpperCase(Locale.US);
    }
}
