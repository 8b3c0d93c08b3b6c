/*
 * Sends each message to logcat and appends it to a text file in the app's files directory. Each
 * line holds epoch millis, a level letter, the tag and the message. init sets the file; until it
 * has run, messages reach logcat only.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log helper: logcat, and the app's log file (files/logger/logs.txt) that a feedback sends along.
 */
public class L {
    private static final String TAG = "elink";
    private static File sFile;

    public static void init(Context context) {
        sFile = new File(context.getFilesDir(), "logger/logs.txt");
        // Creates the logger folder, so the first FileWriter does not fail on a missing parent.
        sFile.getParentFile().mkdirs();
    }

    /**
     * synchronized, so lines written from different threads do not interleave in the file.
     */
    private static synchronized void write(String level, String tag, String msg) {
        if (sFile == null) return;
        // true appends; the writer is opened and closed for each line.
        try (FileWriter out = new FileWriter(sFile, true)) {
            out.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported only to logcat, so logging never throws.
            Log.e(TAG, "log file", e);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    /** A warning. */
    public static void iw(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
