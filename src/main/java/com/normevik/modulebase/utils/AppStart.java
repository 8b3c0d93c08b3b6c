package com.normevik.modulebase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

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

    public static void addFamilyPeople(Activity activity, int requestCode) {
        Intent intent = new Intent(ACTION_ADD_FAMILY_PEOPLE);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
