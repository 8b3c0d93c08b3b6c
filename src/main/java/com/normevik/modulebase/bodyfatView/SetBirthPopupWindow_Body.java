/*
 * Birthday picker on the shared popup. The birthday fills the text field, and the one OK button
 * closes the popup, then hands the trimmed text to the listener.
 */
package com.normevik.modulebase.bodyfatView;

import android.app.Activity;

import com.normevik.modulebase.R;

/**
 * Picks a birthday, typed as yyyy-MM-dd.
 */
public class SetBirthPopupWindow_Body extends BodyPopupWindow {

    public interface OnBirthChangeListener {
        void onBirthChanged(String birthday);
    }

    public SetBirthPopupWindow_Body(Activity activity, String birthday, String title, int color, OnBirthChangeListener listener) {
        super(activity, title, color, birthday);
        buttons(activity.getString(R.string.ok_bt), v -> listener.onBirthChanged(mValue.getText().toString().trim()), null, null);
    }

    /**
     * Replaces the shown text without rebuilding the popup.
     */
    public void initData(String birthday) {
        mValue.setText(birthday);
    }
}
