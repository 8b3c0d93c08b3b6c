/*
 * Builds a focusable, full-width popup from pop_body_edit that shows the title and two buttons.
 * The buttons are labelled with the first two body_fat_modes entries. A tap closes the popup and
 * reports that button's index as the mode.
 */
package cn.net.zalvotia.modulebodyfatscale.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * Picks the measuring mode: 0 normal, 1 athlete.
 */
public class SetModePopupWindow_Body extends PopupWindow {

    public interface OnChangeListener {
        void onChanged(int mode);
    }

    public SetModePopupWindow_Body(Activity activity, int mode, String title, OnChangeListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_body_edit, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) getContentView().findViewById(R.id.pop_title)).setText(title);
        // The layout's value field is hidden because this popup only offers a choice.
        getContentView().findViewById(R.id.pop_value).setVisibility(android.view.View.GONE);
        String[] modes = activity.getResources().getStringArray(R.array.body_fat_modes);
        int[] buttons = {R.id.pop_first, R.id.pop_second};
        for (int i = 0; i < buttons.length; i++) {
            // chosen copies i because the lambda needs an effectively final value; the first
            // button reports 0, the second 1.
            int chosen = i;
            Button button = getContentView().findViewById(buttons[i]);
            button.setText(modes[i]);
            button.setOnClickListener(v -> {
                dismiss();
                listener.onChanged(chosen);
            });
        }
    }
}
