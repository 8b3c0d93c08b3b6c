/*
 * Reads the bundled province and city JSON resource whole, as UTF-8 text.
 */
package com.solretro.modulehsdwatch.utils;

import android.content.Context;

import com.solretro.modulehsdwatch.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The watch's weather.
 */
public class WatchWeatherUtils {

    /** The provinces and their cities (R.raw.province_city), as JSON. */
    public static String getProvinceCityJson(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.province_city)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On a read failure callers get an empty JSON array, so parsing yields no provinces
            // instead of an error.
            return "[]";
        }
    }
}
