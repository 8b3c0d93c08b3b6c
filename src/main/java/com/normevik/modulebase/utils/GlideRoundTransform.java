/*
 * A Glide bitmap transformation that rounds each picture's corners by a radius given in dp. The
 * radius is turned into pixels once, in the constructor.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds a picture's corners by the radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final int mRadius;

    public GlideRoundTransform(Context context, int radiusDp) {
        // dp to px: a radius of 8 on a screen of density 2.0 gives 16 px.
        mRadius = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Only the corners change; the bitmap keeps its size.
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the cache key, so pictures rounded at 16 px and at 24 px are
        // cached separately and never mixed up.
        messageDigest.update(("GlideRoundTransform" + mRadius).getBytes(StandardCharsets.UTF_8));
    }
}
