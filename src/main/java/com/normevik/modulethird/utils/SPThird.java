package com.normevik.modulethird.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a member's measurements of a device go to Fitbit and to Google Fit ("third" preferences). A member not
 * created yet is sub-user 0.
 */
public class SPThird {
    private static SPThird sInstance;
    private final SharedPreferences mSp;

    private SPThird(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("third", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPThird(context);
    }

    public static SPThird getInstance() {
        return sInstance;
    }

    public boolean IsOpenFitBit(long subUserId, long deviceId) {
        return mSp.getBoolean("fitbit_" + subUserId + "_" + deviceId, false);
    }

    public void saveIsOpenFitBit(long subUserId, long deviceId, boolean open) {
        mSp.edit().putBoolean("fitbit_" + subUserId + "_" + deviceId, open).apply();
    }

    public boolean IsOpenHealthkit(long subUserId, long deviceId) {
        return mSp.getBoolean("healthkit_" + subUserId + "_" + deviceId, false);
    }

    public void saveIsOpenHealthkit(long subUserId, long deviceId, boolean open) {
        mSp.edit().putBoolean("healthkit_" + subUserId + "_" + deviceId, open).apply();
    }

    /** Forgets the switches of the member not created yet, for the device. */
    public void clearZeroUserData(long deviceId) {
        mSp.edit().remove("fitbit_0_" + deviceId).remove("healthkit_0_" + deviceId).apply();
    }
}
