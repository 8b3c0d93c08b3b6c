/*
 * Reads the phone's model, Android release and default language tag from the platform, and the
 * app's version name from the package manager.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The phone and the app, as a feedback reports them.
 */
public class AppUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the app's own package cannot be found.
            return "";
        }
    }

    public static String getPhoneLanguage() {
        // Gives a full BCP 47 tag such as "en-US", not just the language.
        return Locale.getDefault().toLanguageTag();
    }
}
