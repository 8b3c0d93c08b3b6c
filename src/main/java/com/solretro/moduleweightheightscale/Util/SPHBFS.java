package com.solretro.moduleweightheightscale.Util;

import android.content.Context;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The weight-height scale module's settings ("hbfs" preferences), the same ones as the body fat scale's; its theme is
 * an index into R.array.hbfs_theme_color.
 */
public class SPHBFS extends SPbodyfat {
    private static SPHBFS sInstance;

    private SPHBFS(Context context) {
        super(context, "hbfs");
    }

    public static void init(Context context) {
        if (sInstance == null) sInstance = new SPHBFS(context);
    }

    public static SPHBFS getInstance() {
        return sInstance;
    }
}
