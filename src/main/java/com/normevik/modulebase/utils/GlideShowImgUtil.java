package com.normevik.modulebase.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Pictures from the server, through Glide.
 */
public class GlideShowImgUtil {
    /** Changed when an avatar is replaced, so that Glide does not show the cached old one. */
    public static long key;

    /** Loads a picture into the cache before a screen shows it. */
    public static void prestrain(Context context, String url) {
        Glide.with(context).load(url).preload();
    }
}
