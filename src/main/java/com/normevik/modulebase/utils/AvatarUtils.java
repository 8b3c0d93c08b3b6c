package com.normevik.modulebase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normevik.modulebase.R;

/**
 * Avatars: the stored photo (a storage key, or a link whose key follows AVATAR_HOST), else the placeholder.
 */
public class AvatarUtils {
    public static final String AVATAR_HOST = "http://avatars.example/";

    /** Shows the avatar in the view (if any) and returns the photo's storage key, null without a photo. */
    public static String showAvatar(Context context, View view, int size, String photo, int sex, int age) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.avatar);
        }
        return showAvatarNoFlash(context, view, size, photo, sex, age);
    }

    /** As showAvatar, but the view keeps what it shows until the photo has loaded. */
    public static String showAvatarNoFlash(Context context, View view, int size, String photo, int sex, int age) {
        if (photo == null || photo.isEmpty()) {
            return null;
        }
        String key = photo.startsWith(AVATAR_HOST) ? photo.substring(AVATAR_HOST.length()) : photo;
        if (view != null) {
            String url = photo.contains("http") || photo.startsWith("/") ? photo : AVATAR_HOST + photo;
            Glide.with(context).load(url).override(size).circleCrop().into(new CustomViewTarget<View, Drawable>(view) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                }
            });
        }
        return key;
    }
}
