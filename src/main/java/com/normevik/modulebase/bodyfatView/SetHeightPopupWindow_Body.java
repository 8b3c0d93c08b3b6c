package com.normevik.modulebase.bodyfatView;

import android.app.Activity;

/**
 * Picks a height: typed, in cm or in inches.
 */
public class SetHeightPopupWindow_Body extends BodyPopupWindow {

    public interface OnChangeListener {
        /** heightUnit: "cm" or "inch". */
        void onChanged(String height, String heightUnit);

        void onCancel();
    }

    /** unit: "0" cm, "1" inch, the one shown first. */
    public SetHeightPopupWindow_Body(Activity activity, OnChangeListener listener, String height, String unit, String title,
                                     String hint, int color) {
        super(activity, title, color, height);
        mValue.setHint(hint);
        buttons("cm", v -> listener.onChanged(mValue.getText().toString().trim(), "cm"),
                "inch", v -> listener.onChanged(mValue.getText().toString().trim(), "inch"));
    }
}
