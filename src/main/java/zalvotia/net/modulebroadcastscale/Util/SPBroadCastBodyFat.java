package zalvotia.net.modulebroadcastscale.Util;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The broadcast scale module's settings ("broadcast_bodyfat" preferences), the same ones as the body fat scale's;
 * its theme is an index into R.array.broad_body_fat_theme_color.
 */
public class SPBroadCastBodyFat extends SPbodyfat {
    private static SPBroadCastBodyFat sInstance;

    private SPBroadCastBodyFat(Context context) {
        super(context, "broadcast_bodyfat");
    }

    public static void init(Context context) {
        sInstance = new SPBroadCastBodyFat(context);
    }

    public static SPBroadCastBodyFat getInstance() {
        return sInstance;
    }
}
