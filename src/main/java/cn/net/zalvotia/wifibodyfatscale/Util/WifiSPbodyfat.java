package cn.net.zalvotia.wifibodyfatscale.Util;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The Wi-Fi scale module's settings ("wifi_bodyfat" preferences), the same ones as the body fat scale's.
 */
public class WifiSPbodyfat extends SPbodyfat {
    private static WifiSPbodyfat sInstance;

    private WifiSPbodyfat(Context context) {
        super(context, "wifi_bodyfat");
    }

    public static void init(Context context) {
        sInstance = new WifiSPbodyfat(context);
    }

    public static WifiSPbodyfat getInstance() {
        return sInstance;
    }
}
