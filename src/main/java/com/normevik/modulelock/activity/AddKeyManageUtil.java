package com.normevik.modulelock.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the flow that adds a key to the lock, so that the whole flow can be closed at once.
 */
public class AddKeyManageUtil {
    private static final AddKeyManageUtil sInstance = new AddKeyManageUtil();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static AddKeyManageUtil getInstance() {
        return sInstance;
    }

    public void addActivity(WeakReference<Activity> activity) {
        mActivities.add(activity);
    }

    /** Closes every screen of the flow that is still open. */
    public void exitActivity() {
        for (WeakReference<Activity> activity : mActivities) {
            if (activity.get() != null) activity.get().finish();
        }
        mActivities.clear();
    }
}
