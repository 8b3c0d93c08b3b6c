package cn.net.zalvotia.modulebodyfatscale.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The body fat scale module's settings ("bodyfat" preferences): the device open, the member whose data shows, the
 * theme (an index into R.array.theme_color), the weight unit, the member's height, the Fitbit link and its token.
 */
public class SPbodyfat {
    private static SPbodyfat sInstance;
    private final SharedPreferences mSp;

    protected SPbodyfat(Context context, String name) {
        mSp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPbodyfat(context, "bodyfat");
    }

    public static SPbodyfat getInstance() {
        return sInstance;
    }

    public void setDeviceId(long deviceId) {
        mSp.edit().putLong("device_id", deviceId).apply();
    }

    public long getDeviceeId() {
        return mSp.getLong("device_id", -1);
    }

    public int getThemeColor() {
        return mSp.getInt("theme_color", 0);
    }

    public void setThemeColor(int index) {
        mSp.edit().putInt("theme_color", index).apply();
    }

    public long getDataSubUserId() {
        return mSp.getLong("data_sub_user_id", -1);
    }

    public void setDataSubUserId(long subUserId) {
        mSp.edit().putLong("data_sub_user_id", subUserId).apply();
    }

    /** The weight unit the scale shows (0 kg, 1 lb, 2 jin, 3 st). */
    public int getWeightUnit() {
        return mSp.getInt("weight_unit", 0);
    }

    public void setWeightUnit(int unit) {
        mSp.edit().putInt("weight_unit", unit).apply();
    }

    /** The member's height and its unit's name, as last set. */
    public void setHeight(String height, String unit) {
        mSp.edit().putString("height", height).putString("height_unit", unit).apply();
    }

    public boolean IsOpenFitBit() {
        return mSp.getBoolean("fitbit", false);
    }

    public void saveIsOpenFitBit(boolean open) {
        mSp.edit().putBoolean("fitbit", open).apply();
    }

    public void saveIsOpenHealthkit(boolean open) {
        mSp.edit().putBoolean("healthkit", open).apply();
    }

    public String getString(String key) {
        return mSp.getString(key, null);
    }

    public void saveString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }
}
