package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the gallery (the Pictures folder, made known to the media scanner).
 */
public class ShareSaveUtils {

    public interface OnSaveListener {
        void onSuccess();

        void onFailure();
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap, OnSaveListener listener) {
        File file = write(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (file == null) {
            listener.onFailure();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        listener.onSuccess();
    }

    /** Saves the picture in that folder. */
    public static void savePic(Bitmap bitmap, String dir, OnSaveListener listener) {
        if (write(bitmap, new File(dir)) == null) listener.onFailure(); else listener.onSuccess();
    }

    /** The view as drawn. */
    public static Bitmap screenshotView(View view) {
        return BitmapScreenUtils.getScreenBitmap(view);
    }

    /** The picture as a JPEG in the folder, null if it can't be written. */
    private static File write(Bitmap bitmap, File dir) {
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            if (bitmap == null || !(dir.isDirectory() || dir.mkdirs())) {
                throw new IOException("cannot save to " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
