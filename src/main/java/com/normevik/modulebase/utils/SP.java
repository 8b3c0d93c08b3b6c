/*
 * Keeps the session (user id and token), the selected member, counters and flags as typed values
 * in one private preferences file, read through a lazily built singleton. init must run before the
 * first getInstance, because the constructor opens the file through the stored context. A later
 * init drops the cached instance, so the next getInstance opens the file anew. Every write uses
 * apply, so readers in the process see the new value at once while the disk write happens in the
 * background.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session, one SharedPreferences file.
 */
public class SP {
    private static SP sInstance;
    private static Context sContext;
    private final SharedPreferences mSp;

    private SP(Context context) {
        mSp = context.getSharedPreferences("elink_sp", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sInstance = null;
    }

    public static synchronized SP getInstance() {
        if (sInstance == null) {
            sInstance = new SP(sContext);
        }
        return sInstance;
    }

    public long getAppUserId() {
        return mSp.getLong("appUserId", 0);
    }

    public void putAppUserId(long appUserId) {
        mSp.edit().putLong("appUserId", appUserId).apply();
    }

    public String getToken() {
        return mSp.getString("token", "");
    }

    public void putToken(String token) {
        mSp.edit().putString("token", token).apply();
    }

    public int getLanguageId() {
        return mSp.getInt("languageId", 0);
    }

    public long getDataSubUserId() {
        // Defaults to -1, unlike the ids above, so an unset value differs from a stored 0.
        return mSp.getLong("dataSubUserId", -1);
    }

    public void setDataSubUserId(long subUserId) {
        mSp.edit().putLong("dataSubUserId", subUserId).apply();
    }

    public int getNoReadMessage() {
        return mSp.getInt("noReadMessage", 0);
    }

    public void putNoReadMessage(int count) {
        mSp.edit().putInt("noReadMessage", count).apply();
    }

    public boolean getFeedBackStatus() {
        return mSp.getBoolean("feedBackStatus", false);
    }

    public void saveFeedBackStatus(boolean status) {
        mSp.edit().putBoolean("feedBackStatus", status).apply();
    }

    public void saveFirstOpen(boolean firstOpen) {
        mSp.edit().putBoolean("firstOpen", firstOpen).apply();
    }

    /** The Fitbit link's token. */
    public void setFitbitToken(String token) {
        mSp.edit().putString("fitbitToken", token).apply();
    }

    /** The city the weather is for (empty until one is known). */
    public String getCurrentCity() {
        return mSp.getString("city", "");
    }

    public void saveCity(String city) {
        mSp.edit().putString("city", city).apply();
    }

    /** A number a module keeps under its own key (0 when none). */
    public int getInt(String key) {
        return mSp.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    /**
     * Removes every key, the session and the module numbers included.
     */
    public void clear() {
        mSp.edit().clear().apply();
    }
}
