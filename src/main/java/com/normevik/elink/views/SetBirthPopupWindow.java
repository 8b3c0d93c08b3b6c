/*
 * Shows a date picker preset to a given birthday and capped at today. On OK it reports the picked
 * date to the listener as yyyy-MM-dd and dismisses itself.
 */
package com.normevik.elink.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normevik.elink.R;

import java.util.Locale;

/**
 * Picks a birthday (yyyy-MM-dd).
 */
public class SetBirthPopupWindow extends PopupWindow {

    public interface OnBirthChangeListener {
        void onBirthChanged(String birthday);
    }

    public SetBirthPopupWindow(Context context, String birthday, OnBirthChangeListener listener, String title) {
        // The last argument makes the window focusable, so it takes touches and back presses while
        // shown.
        super(LayoutInflater.from(context).inflate(R.layout.pop_set_birth, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_pop_title)).setText(title);
        DatePicker picker = view.findViewById(R.id.dp_pop_birth);
        // The birthday must be at least three dash-separated numbers; anything else throws from
        // parseInt or the array index.
        String[] date = birthday.split("-");
        // DatePicker months run from 0, hence the minus one; "1990-01-05" presets 1990, 0, 5.
        picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        // Dates after now cannot be picked.
        picker.setMaxDate(System.currentTimeMillis());
        view.findViewById(R.id.tv_pop_ok).setOnClickListener(v -> {
            // Month plus one restores the 1-based month; e.g. 1990, 0, 5 yields "1990-01-05".
            listener.onBirthChanged(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            dismiss();
        });
    }
}
