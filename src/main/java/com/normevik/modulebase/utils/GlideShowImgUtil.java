package com.normevik.modulebase.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Pictures from the server, through Glide.
 */
public class GlideShowImgUtil {

    /** Loads a picture into the cache before a screen shows it. */
    public static void prestrain(Context context, String url) {
        Glide.with(context).load(url).preload();
    }
}
