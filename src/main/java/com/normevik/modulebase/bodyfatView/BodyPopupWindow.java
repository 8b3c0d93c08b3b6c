package com.normevik.modulebase.bodyfatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.PopupWindow;

import com.normevik.modulebase.R;

/**
 * The member form's pickers: a title in the theme's colour, a text to type where one is asked, and one or two
 * buttons; a button closes the picker.
 */
abstract class BodyPopupWindow extends PopupWindow {
    protected final EditText mValue;
    private final Button mFirst, mSecond;

    BodyPopupWindow(Context context, String title, int color, String value) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_body_edit, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        TextView titleView = view.findViewById(R.id.pop_title);
        titleView.setText(title);
        titleView.setTextColor(color);
        mValue = view.findViewById(R.id.pop_value);
        mValue.setVisibility(value == null ? View.GONE : View.VISIBLE);
        mValue.setText(value);
        mFirst = view.findViewById(R.id.pop_first);
        mSecond = view.findViewById(R.id.pop_second);
    }

    /** The buttons: the second is hidden when secondText is null. */
    protected void buttons(String firstText, View.OnClickListener first, String secondText, View.OnClickListener second) {
        mFirst.setText(firstText);
        mFirst.setOnClickListener(v -> {
            dismiss();
            first.onClick(v);
        });
        mSecond.setVisibility(secondText == null ? View.GONE : View.VISIBLE);
        mSecond.setText(secondText);
        mSecond.setOnClickListener(v -> {
            dismiss();
            if (second != null) second.onClick(v);
        });
    }
}
