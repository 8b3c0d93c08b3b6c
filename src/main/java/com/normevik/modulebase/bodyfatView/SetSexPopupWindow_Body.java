/*
 * Sex picker on the shared popup. A null value hides the text field. The male button reports 1 and
 * the female button 2, each after closing the popup.
 */
package com.normevik.modulebase.bodyfatView;

import android.app.Activity;

import com.normevik.modulebase.R;

/**
 * Picks a sex: 1 male, 2 female.
 */
public class SetSexPopupWindow_Body extends BodyPopupWindow {

    public interface OnSexChangedListener {
        void onSexListener(int sex);
    }

    public SetSexPopupWindow_Body(Activity activity, Integer sex, OnSexChangedListener listener, String title, int color) {
        super(activity, title, color, null);
        buttons(activity.getString(R.string.male), v -> listener.onSexListener(1), activity.getString(R.string.female),
                v -> listener.onSexListener(2));
    }
}
