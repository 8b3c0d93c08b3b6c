package zalvotia.net.toothbrush.Utils;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The toothbrush module's settings ("toothbrush" preferences), the same ones as the body fat scale's.
 */
public class SPToothbrush extends SPbodyfat {
    private static SPToothbrush sInstance;

    private SPToothbrush(Context context) {
        super(context, "toothbrush");
    }

    public static void init(Context context) {
        if (sInstance == null) sInstance = new SPToothbrush(context);
    }

    public static SPToothbrush getInstance() {
        return sInstance;
    }
}
