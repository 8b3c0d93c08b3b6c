package zalvotia.net.modulegauzemask.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The mask module's settings ("mask" preferences): the device open, the temperature's unit (1 °C, 2 °F), and the
 * air quality and filter life the mask last told (-1: none yet).
 */
public class SPMask {
    private static SPMask sInstance;
    private final SharedPreferences mSp;

    private SPMask(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("mask", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPMask(context);
    }

    public static SPMask getInstance() {
        return sInstance;
    }

    public void saveDeviceId(long deviceId) {
        mSp.edit().putLong("device_id", deviceId).apply();
    }

    public int getTempUnit() {
        return mSp.getInt("temp_unit", 1);
    }

    public void saveTempUnit(int unit) {
        mSp.edit().putInt("temp_unit", unit).apply();
    }

    public int getQuality() {
        return mSp.getInt("quality", -1);
    }

    public int getLife() {
        return mSp.getInt("life", -1);
    }

    /** The air quality and filter life the mask told. */
    public void saveStatus(int quality, int life) {
        mSp.edit().putInt("quality", quality).putInt("life", life).apply();
    }
}
