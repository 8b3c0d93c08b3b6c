package com.normevik.modulebase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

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

    /** What a download hands on: the picture, null when it could not be had. */
    public abstract static class onDownImgCallback<T> {
        public abstract void success(T t);
    }

    /** A device's picture: the one at url, else the default. */
    public static void showDefaultImgDevice(Context context, int defaultImg, String url, ImageView view) {
        showDefaultImg(context, defaultImg, url, view);
    }

    public static void downloadImg(Context context, String url, onDownImgCallback<Bitmap> callback) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.success(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.success(null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Loads a picture into the cache before a screen shows it. */
    public static void prestrain(Context context, String url) {
        Glide.with(context).load(url).preload();
    }
}
