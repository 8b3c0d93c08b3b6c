/*
 * Hands pictures and files to the WeChat or Facebook app. A bitmap is written as a JPEG to one
 * cache file, the file becomes a content URI through FileProvider7, and an ACTION_SEND Intent
 * aimed at that app's package carries it. getInstance returns null until init has run.
 */
package com.normevik.modulethird;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.normevik.modulebase.utils.FileProvider7;

import com.normevik.modulethird.listener.PlatformActionListener;
import com.normevik.modulethird.utils.ThirdBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sharing to WeChat and Facebook: the picture or file is handed to that app with a send Intent.
 */
public class ThirdLoginShare {
    static final String WECHAT = "com.tencent.mm";
    static final String FACEBOOK = "com.facebook.katana";
    private static ThirdLoginShare sInstance;
    private final Context mContext;

    private ThirdLoginShare(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new ThirdLoginShare(context);
    }

    public static ThirdLoginShare getInstance() {
        return sInstance;
    }

    /**
     * An app counts as installed when the package manager knows its package; NameNotFoundException
     * means it does not.
     */
    private static boolean installed(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWXAppInstalled() {
        return installed(mContext, WECHAT);
    }

    public boolean isFacebookInstalled(Context context) {
        return installed(context, FACEBOOK);
    }

    private void send(Context context, String pkg, File file, String type) {
        // The read grant lets the target app open the content URI, which the provider would
        // otherwise refuse.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType(type)
                .putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(mContext, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-Activity context, such as the application context used
        // for WeChat, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With the target package absent this throws ActivityNotFoundException; the installed
        // checks above can tell beforehand.
        context.startActivity(intent);
    }

    private File save(Bitmap bitmap) {
        // Every share reuses the same cache file, so a new picture overwrites the last one.
        File file = new File(mContext.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** scene 0: a chat. */
    public void wxBitmapShare(Bitmap bitmap, int scene) {
        send(mContext, WECHAT, save(bitmap), "image/*");
    }

    public void fbBitmapShare(Bitmap bitmap, Activity activity) {
        send(activity, FACEBOOK, save(bitmap), "image/*");
    }

    /** The same from a screen that is told when the picture was handed to Facebook. */
    public void fbBitmapShare(Bitmap bitmap, PlatformActionListener<ThirdBean> listener) {
        send(mContext, FACEBOOK, save(bitmap), "image/*");
        // onComplete runs as soon as startActivity returns, before anything is sent, and the bean
        // carries Facebook's package.
        listener.onComplete(new ThirdBean(FACEBOOK));
    }

    public void ShareFileToWeiXin(String path, String name) {
        send(mContext, WECHAT, new File(path), "application/vnd.ms-excel");
    }
}
