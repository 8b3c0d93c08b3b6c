package cn.net.zalvotia.modulebodyfatscale.Util;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * A member's sex and measuring mode as words.
 */
public class Tools {

    /** 1 male, 2 female. */
    public static String sextostr(Context context, Integer sex) {
        return context.getString(sex != null && sex == 1 ? R.string.male : R.string.female);
    }

    /** 0 normal, 1 athlete. */
    public static String modeltoString(Context context, int mode) {
        return context.getResources().getStringArray(R.array.body_fat_modes)[mode];
    }
}
