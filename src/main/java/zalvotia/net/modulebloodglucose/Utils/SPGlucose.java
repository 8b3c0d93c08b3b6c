package zalvotia.net.modulebloodglucose.Utils;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The glucometer module's settings ("glucose" preferences), the same ones as the body fat scale's: the device, and
 * the member whose data shows.
 */
public class SPGlucose extends SPbodyfat {
    private static SPGlucose sInstance;

    private SPGlucose(Context context) {
        super(context, "glucose");
    }

    public static void init(Context context) {
        sInstance = new SPGlucose(context);
    }

    public static SPGlucose getInstance() {
        return sInstance;
    }

    public long getSubUserId() {
        return getDataSubUserId();
    }

    public void saveCurrentSubUserId(Long subUserId) {
        setDataSubUserId(subUserId);
    }
}
