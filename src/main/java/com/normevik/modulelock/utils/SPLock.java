/*
 * Opens the private "lock" preferences from the application context on the first init call; later
 * calls keep that instance.
 */
package com.normevik.modulelock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock module's settings ("lock" preferences).
 */
public class SPLock {
    private static SharedPreferences sSp;

    public static void init(Context context) {
        if (sSp == null) sSp = context.getApplicationContext().getSharedPreferences("lock", Context.MODE_PRIVATE);
    }
}
