package com.normevik.modulebase.utils;

import android.content.Context;

import com.normevik.modulebase.R;

import java.util.Locale;

/**
 * Device types and identifiers.
 */
public class DeviceTypeUtils {
    /** The device type of the blood-pressure monitor. */
    public static final int BLOOD_PRESSURE = 21;
    /** The device type of the oximeter. */
    public static final int OXIMETER = 22;
    /** The device type of the infrared thermometer. */
    public static final int INFRARED_THERMOMETER = 23;
    /** The device type of the broadcast (advertising) body fat scale. */
    public static final int BROADCAST_SCALE = 24;
    /** The device type of the Wi-Fi body fat scale. */
    public static final int WIFI_SCALE = 25;
    /** The device type of the glucometer. */
    public static final int GLUCOMETER = 26;
    /** The device type of the smart lock. */
    public static final int LOCK = 27;
    /** The device type of the tyre pressure monitor (TPMS). */
    public static final int TPMS = 28;
    /** The device type of the watch. */
    public static final int WATCH = 30;
    /** The device type of the smart mask. */
    public static final int MASK = 31;
    /** The device types of the height meter and of the broadcast (advertising) height meter. */
    public static final int HEIGHT_METER = 32, HEIGHT_METER_BROADCAST = 33;
    /** The device types of the toothbrush and of the weight-height scale. */
    public static final int TOOTHBRUSH = 34, WEIGHT_HEIGHT_SCALE = 35;
    /** The device type of the baby scale. */
    public static final int BABY_SCALE = 36;
    /** The device type of the forehead thermometer. */
    public static final int FOREHEAD_THERMOMETER = 37;

    /** What a device of that type is called. */
    public static String getDeviceBindName(Context context, int type) {
        switch (type) {
            case 14:
            case 17:
            case BROADCAST_SCALE:
            case WIFI_SCALE:
                return context.getString(R.string.device_body_fat_scale);
            case BLOOD_PRESSURE:
                return context.getString(R.string.helth_blood_pressure_monitor);
            case OXIMETER:
                return context.getString(R.string.oximeter_oximeter);
            case GLUCOMETER:
                return context.getString(R.string.device_type_name_glucometer);
            default:
                return context.getString(R.string.app_name);
        }
    }

    /** The picture of a device of that type, 0 when it has none. */
    public static int getDeviceImage(Integer type) {
        return type != null && type == BLOOD_PRESSURE ? R.drawable.device_blood_pressure : 0;
    }

    /** The last 12 characters of a device code's imei are its chip id (a MAC): "a1b2c3d4e5f6" -> "A1:B2:C3:D4:E5:F6". */
    public static String imeiToChipId(String imei) {
        StringBuilder chipId = new StringBuilder();
        for (int i = Math.max(0, imei.length() - 12); i + 2 <= imei.length(); i += 2) {
            if (chipId.length() > 0) {
                chipId.append(':');
            }
            chipId.append(imei, i, i + 2);
        }
        return chipId.toString().toUpperCase(Locale.US);
    }
}
