package com.solretro.moduleview;

import android.graphics.Color;

/**
 * The scales' theme colours, by their index (green, blue, orange).
 */
public class ThemeUtils {
    private static final int[] COLORS = {Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0xFB, 0x8C, 0x00)};

    public static int getThemeColor(int index) {
        return COLORS[index];
    }
}
