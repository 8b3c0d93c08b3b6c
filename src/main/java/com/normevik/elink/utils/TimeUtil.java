/*
 * Formats a duration in seconds for display as hours, minutes and seconds.
 */
package com.normevik.elink.utils;

import java.util.Locale;

/**
 * Durations as shown.
 */
public class TimeUtil {

    /** Seconds as H:mm:ss. */
    public static String getSportTime(float seconds) {
        int s = Math.round(seconds);
        // E.g. 3725.4 rounds to 3725, giving 1 hour, 2 minutes, 5 seconds: "1:02:05"; hours are
        // not padded or capped.
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
