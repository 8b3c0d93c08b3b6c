package com.solretro.moduleweightheightscale.Util;

/**
 * Names the weight-height scale's screens share.
 */
public class HBFSConfig {
    /** The broadcast of a theme change. */
    public static final String Broad_THEME_COLOR_CHAGE = "com.solretro.moduleweightheightscale.THEME_COLOR_CHANGE";
}
