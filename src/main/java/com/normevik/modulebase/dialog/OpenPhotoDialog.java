/*
 * Dialog with camera, gallery and cancel rows. Each tap goes straight to the matching listener
 * method, and none closes the dialog, so the listener must dismiss it.
 */
package com.normevik.modulebase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.normevik.modulebase.R;

/**
 * Picks the camera or the gallery for a picture.
 */
public class OpenPhotoDialog extends Dialog {

    public interface DialogListener {
        void onCancelListener(View v);

        void onOpenPhotoListener(View v);

        void onOpenCameraListener(View v);
    }

    public OpenPhotoDialog(Context context, DialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_open_photo);
        findViewById(R.id.tv_open_camera).setOnClickListener(listener::onOpenCameraListener);
        findViewById(R.id.tv_open_photo).setOnClickListener(listener::onOpenPhotoListener);
        findViewById(R.id.tv_open_cancel).setOnClickListener(listener::onCancelListener);
    }
}
