/*
 * Turns a notification kind's package names into the icon and label shown for it, searching a
 * caller-supplied list of installed packages. The match is the first list entry whose package is
 * one of the kind's names. Unmatched kinds fall back to the launcher icon and to their first
 * package name, while "call" and "sms" get fixed labels.
 */
package com.solretro.modulehsdwatch.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.solretro.modulehsdwatch.R;

import java.util.Arrays;
import java.util.List;

/**
 * The icon and name of the app a kind of notification comes from: the first of its packages that is installed; calls
 * and messages have their own.
 */
public class PackNameUtils {
    private static PackNameUtils sInstance;

    public static PackNameUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new PackNameUtils();
        return sInstance;
    }

    private PackageInfo installed(String[] packageNames, List<PackageInfo> apps) {
        // Order follows apps, not packageNames, so the earliest matching installed entry wins.
        for (PackageInfo app : apps) if (Arrays.asList(packageNames).contains(app.packageName)) return app;
        return null;
    }

    public Drawable getAppInfoDrawable(Context context, String[] packageNames, List<PackageInfo> apps) {
        PackageInfo app = installed(packageNames, apps);
        return app == null ? context.getDrawable(R.mipmap.ic_launcher) : app.applicationInfo.loadIcon(context.getPackageManager());
    }

    public String getAppInfoName(Context context, String[] packageNames, List<PackageInfo> apps) {
        // packageNames needs at least one entry, and the first names the kind.
        switch (packageNames[0]) {
            case "call":
                return context.getString(R.string.watch_calls);
            case "sms":
                return context.getString(R.string.watch_messages);
        }
        PackageInfo app = installed(packageNames, apps);
        return app == null ? packageNames[0] : app.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }
}
