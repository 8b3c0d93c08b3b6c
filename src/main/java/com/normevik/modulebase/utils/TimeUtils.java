package com.normevik.modulebase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the server sends them (yyyy-MM-dd) and times as screens show them.
 */
public class TimeUtils {

    /** Whole years from the birthday to today. */
    public static int getAge(String birthday) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /** A time in ms ("1577836800000") as yyyy<sep>MM<sep>dd HH:mm. */
    public static String getTimeMinuteAll(String millis, String separator) {
        return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd HH:mm", Locale.US)
                .format(new java.util.Date(Long.parseLong(millis)));
    }

    public static String getTimeMinuteAll(long millis) {
        return getTimeMinuteAll(millis, "-");
    }

    public static String getTimeMinuteAll(long millis, String separator) {
        return getTimeMinuteAll(String.valueOf(millis), separator);
    }

    /** A time in ms as HH:mm:ss. */
    public static String longtotime(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new java.util.Date(millis));
    }

    /** A time in ms as yyyy-MM-dd HH:mm:ss. */
    public static String getTimeSecondAll(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(millis));
    }

    /** The day of a time in ms, yyyy-MM-dd. */
    public static String getTimeDayAll(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(millis));
    }

    /** The day of a time in ms, yyyy-MM-dd with that separator. */
    public static String getTimeDayAll(long millis, String separator) {
        return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.US).format(new java.util.Date(millis));
    }

    /** The month and day of a time in ms, MM-dd with that separator. */
    public static String getTimeDay(long millis, String separator) {
        return new SimpleDateFormat("MM" + separator + "dd", Locale.US).format(new java.util.Date(millis));
    }

    /** A duration in ms as H:mm:ss. */
    public static String getTimeM(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
