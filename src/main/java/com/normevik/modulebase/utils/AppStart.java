package com.normevik.modulebase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.pm.ShortcutInfoCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Screens that modules open outside themselves.
 */
public class AppStart {
    /** The action of the app's screen that adds a family member. */
    public static final String ACTION_ADD_FAMILY_PEOPLE = "com.normevik.elink.action.ADD_FAMILY_PEOPLE";

    /** The system's settings page of this app (to grant a denied permission). */
    public static void startUseSetActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /** Whether location (GPS or network) is on, which BLE scanning needs. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The system's location settings. */
    public static void startLocationActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /** Asks the launcher to pin a shortcut that opens the device's screen. */
    public static void createShortCut(Activity activity, Class<?> cls, long deviceId, int type, int iconRes, String name) {
        createShortCut(activity, cls, deviceId, type, IconCompat.createWithResource(activity, iconRes), name);
    }

    public static void createShortCut(Activity activity, Class<?> cls, long deviceId, int type, Bitmap icon, String name) {
        createShortCut(activity, cls, deviceId, type, IconCompat.createWithBitmap(icon), name);
    }

    private static void createShortCut(Activity activity, Class<?> cls, long deviceId, int type, IconCompat icon, String name) {
        Intent open = new Intent(activity, cls).setAction(Intent.ACTION_VIEW).putExtra("device_id", deviceId);
        ShortcutManagerCompat.requestPinShortcut(activity, new ShortcutInfoCompat.Builder(activity, "device_" + type + "_" + deviceId)
                .setShortLabel(name).setIcon(icon).setIntent(open).build(), null);
    }

    /** The system's settings of which apps read notifications. */
    public static void startNotificationSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /** Whether this app may read the phone's notifications. */
    public static boolean isNotificationStatus(Context context) {
        return androidx.core.app.NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** The apps installed. */
    public static java.util.List<android.content.pm.PackageInfo> getAllInstallApps(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** The app's screen that adds a family member, opened from anywhere (no result comes back). */
    public static void addFamilyPeople(int requestCode) {
        ARouter.getInstance().build("/app/AddFamilyPeopleActivity").navigation();
    }

    public static void addFamilyPeople(Activity activity, int requestCode) {
        Intent intent = new Intent(ACTION_ADD_FAMILY_PEOPLE);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
