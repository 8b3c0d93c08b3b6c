package com.normevik.modulebase.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open main screens, so that leaving the app can close them all.
 */
public class ExitActivityManageUtil {
    private static final ExitActivityManageUtil sInstance = new ExitActivityManageUtil();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static ExitActivityManageUtil getInstance() {
        return sInstance;
    }

    public void addActivity(WeakReference<Activity> activity) {
        mActivities.add(activity);
    }
}
