package com.normevik.modulebase.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Picks the camera or the gallery for a picture.
 */
public class OpenPhotoDialog extends Dialog {

    public OpenPhotoDialog(Context context) {
        super(context);
    }
}
