/*
 * Dialog form of the two-button hint. The main constructor loads dialog_hint_data and fills the
 * title, message and buttons through initData. It then wires both buttons so each closes the
 * dialog before calling the listener. The short constructor gives a cancelable dialog with the
 * localized cancel and ok labels. The colour constructor builds the same dialog, then paints the
 * button backgrounds. setBottom moves the window between the bottom and the centre.
 */
package com.normevik.modulebase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normevik.modulebase.R;

/**
 * A message with two buttons: the left one calls tvCancelListener, the right one tvSucceedListener. A button
 * given null is hidden; one given empty text keeps its default label.
 */
public class HintDataDialog extends Dialog {

    public interface DialogListener {
        default void tvSucceedListener(View view) {
        }

        default void tvCancelListener(View view) {
        }
    }

    public HintDataDialog(Context context, CharSequence title, CharSequence msg, DialogListener listener) {
        this(context, title, msg, true, context.getString(R.string.cancel_bt), context.getString(R.string.ok_bt), listener);
    }

    /** leftColor and rightColor colour the buttons. */
    public HintDataDialog(Context context, CharSequence title, CharSequence msg, boolean cancelable, CharSequence leftText,
                          CharSequence rightText, DialogListener listener, int leftColor, int rightColor) {
        // This must follow the chained constructor, because the buttons exist only after
        // setContentView.
        this(context, title, msg, cancelable, leftText, rightText, listener);
        findViewById(R.id.tv_hint_cancel).setBackgroundColor(leftColor);
        findViewById(R.id.tv_hint_ok).setBackgroundColor(rightColor);
    }

    public HintDataDialog(Context context, CharSequence title, CharSequence msg, boolean cancelable, CharSequence leftText,
                           CharSequence rightText, DialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_hint_data);
        initData(title, msg, cancelable, leftText, rightText);
        findViewById(R.id.tv_hint_ok).setOnClickListener(v -> {
            // dismiss runs first, so the dialog is already closing when the listener runs.
            dismiss();
            listener.tvSucceedListener(v);
        });
        findViewById(R.id.tv_hint_cancel).setOnClickListener(v -> {
            dismiss();
            listener.tvCancelListener(v);
        });
    }

    /** At the bottom of the screen rather than in its middle. */
    public void setBottom(boolean bottom) {
        getWindow().setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
    }

    /** cancelable: whether a touch outside closes it. */
    public void initData(CharSequence title, CharSequence msg, boolean cancelable, CharSequence leftText, CharSequence rightText) {
        ((TextView) findViewById(R.id.tv_hint_title)).setText(title);
        ((TextView) findViewById(R.id.tv_hint_msg)).setText(msg);
        setCanceledOnTouchOutside(cancelable);
        showButton(R.id.tv_hint_cancel, leftText, R.string.cancel_bt);
        showButton(R.id.tv_hint_ok, rightText, R.string.ok_bt);
    }

    private void showButton(int id, CharSequence text, int defaultText) {
        Button button = findViewById(id);
        // null stays null and hides the button. Empty text becomes the default label, so leftText
        // "" shows the localized cancel text. Any other text is shown as given.
        button.setText(text == null || text.length() > 0 ? text : getContext().getString(defaultText));
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
