package zalvotia.net.eightscale;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The eight-electrode scale module's settings ("eight_bodyfat" preferences), the same ones as the body fat scale's;
 * the current member is the one whose data shows.
 */
public class SPEightbodyfat extends SPbodyfat {
    private static SPEightbodyfat sInstance;

    private SPEightbodyfat(Context context) {
        super(context, "eight_bodyfat");
    }

    public static void init(Context context) {
        sInstance = new SPEightbodyfat(context);
    }

    public static SPEightbodyfat getInstance() {
        return sInstance;
    }

    public long getCurrenSubUserId() {
        return getDataSubUserId();
    }

    public void saveCurrenSubUserId(long subUserId) {
        setDataSubUserId(subUserId);
    }
}
