package com.normevik.tpms.utils;

/**
 * The TPMS screens' theme.
 */
public class TpmsThemeUtils {
    /** After the device's id, the key of the theme it shows (SP.getInt). */
    public static final String DEFAULTThEME = "_default_theme";
}
