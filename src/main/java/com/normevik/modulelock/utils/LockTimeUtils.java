package com.normevik.modulelock.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The times the unlock log shows.
 */
public class LockTimeUtils {

    /** The day of a time in ms: yyyy-MM-dd. */
    public static String getDayTime(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** The time of day of a time in ms: HH:mm. */
    public static String getTimeMin(Long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }
}
