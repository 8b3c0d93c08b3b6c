/*
 * Shows two radio buttons preset from a sex code and reports the choice on OK as 1 for male or 0
 * for female, then dismisses itself.
 */
package com.normevik.elink.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.normevik.elink.R;

/**
 * Picks a sex: 1 male, 0 female.
 */
public class SetSexPopupWindow extends PopupWindow {

    public interface OnSexChangedListener {
        void onSexListener(int sex);
    }

    public SetSexPopupWindow(Context context, int sex, OnSexChangedListener listener, String title) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_set_sex, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_pop_title)).setText(title);
        RadioGroup group = view.findViewById(R.id.rg_pop_sex);
        // Any value other than 1 preselects female.
        group.check(sex == 1 ? R.id.rb_pop_male : R.id.rb_pop_female);
        view.findViewById(R.id.tv_pop_ok).setOnClickListener(v -> {
            // Maps back with the same rule, so the listener only ever gets 1 or 0.
            listener.onSexListener(group.getCheckedRadioButtonId() == R.id.rb_pop_male ? 1 : 0);
            dismiss();
        });
    }
}
