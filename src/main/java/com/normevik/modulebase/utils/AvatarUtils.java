package com.normevik.modulebase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normevik.httplib.oss.OssUploadFilesUtils;
import com.normevik.modulebase.R;

/**
 * Avatars: the stored photo (a key of the object storage, or a link), else the placeholder.
 */
public class AvatarUtils {

    /** Shows the avatar in the view (if any) and returns the photo's storage key (or its link), null without a photo. */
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
        String storage = OssUploadFilesUtils.url("");
        String key = photo.startsWith(storage) ? photo.substring(storage.length()) : photo;
        if (view != null) {
            String url = photo.contains("http") || photo.startsWith("/") ? photo : OssUploadFilesUtils.url(photo);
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
