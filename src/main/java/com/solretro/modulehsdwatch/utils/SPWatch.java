package com.solretro.modulehsdwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solretro.modulehsdwatch.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch module's settings ("watch" preferences): whether notifications go to the watch, which kinds (at first
 * calls and messages, then the apps the watch knows, all off), and the weather's city.
 */
public class SPWatch {
    private static SPWatch sInstance;
    private final SharedPreferences mSp;

    /** The kinds of notification the watch knows: calls, messages, then apps by their packages. */
    private static final String[][] KINDS = {{"call"}, {"sms"}, {"com.tencent.mm"}, {"com.tencent.mobileqq"}, {"com.facebook.katana"},
            {"com.whatsapp"}, {"com.twitter.android"}, {"com.instagram.android"}};

    private SPWatch(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("watch", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPWatch(context);
    }

    public static SPWatch getInstance() {
        return sInstance;
    }

    public int getWatchNotificationAll() {
        return mSp.getInt("notification_all", 0);
    }

    public void setWatchNotificationAll(int all) {
        mSp.edit().putInt("notification_all", all).apply();
    }

    public List<AppInfoBean> getWatchNotificationData() {
        String saved = mSp.getString("notification_data", null);
        if (saved != null) return new Gson().fromJson(saved, new TypeToken<List<AppInfoBean>>() {
        }.getType());
        List<AppInfoBean> kinds = new ArrayList<>();
        for (int i = 0; i < KINDS.length; i++) kinds.add(new AppInfoBean(false, KINDS[i], i));
        return kinds;
    }

    public void setWatchNotificationData(List<AppInfoBean> data) {
        mSp.edit().putString("notification_data", new Gson().toJson(data)).apply();
    }

    public String getWeatherCity() {
        return mSp.getString("weather_city", "");
    }

    public void setWeatherCity(String city) {
        mSp.edit().putString("weather_city", city).apply();
    }
}
