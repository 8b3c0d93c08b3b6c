package com.normevik.modulebase.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Pictures from the server, through Glide.
 */
public class GlideShowImgUtil {
    /** Changed when an avatar is replaced, so that Glide does not show the cached old one. */
    public static long key;

    /** The picture at url in the view, the default picture while it loads or when there is none. */
    public static void showDefaultImg(Context context, int defaultImg, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(defaultImg).error(defaultImg).into(view);
    }

    /** Loads a picture into the cache before a screen shows it. */
    public static void prestrain(Context context, String url) {
        Glide.with(context).load(url).preload();
    }
}
