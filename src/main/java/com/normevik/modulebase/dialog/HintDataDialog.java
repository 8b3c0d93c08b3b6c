package com.normevik.modulebase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.normevik.modulebase.R;

/**
 * A message with a confirm and a cancel button.
 */
public class HintDataDialog extends Dialog {

    public interface DialogListener {
        void tvSucceedListener(View view);

        default void tvCancelListener(View view) {
        }
    }

    public HintDataDialog(Context context, String title, String msg, DialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_hint_data);
        ((TextView) findViewById(R.id.tv_hint_title)).setText(title);
        ((TextView) findViewById(R.id.tv_hint_msg)).setText(msg);
        findViewById(R.id.tv_hint_ok).setOnClickListener(v -> {
            dismiss();
            listener.tvSucceedListener(v);
        });
        findViewById(R.id.tv_hint_cancel).setOnClickListener(v -> {
            dismiss();
            listener.tvCancelListener(v);
        });
    }
}
