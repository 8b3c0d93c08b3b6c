/*
 * Dialog that edits one text. The constructor loads dialog_move_data, fills the title, hint and
 * text, passes the EditText to etModifyName, then wires both buttons. Neither button closes the
 * dialog, so the listener must call dismiss.
 */
package com.normevik.modulebase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normevik.modulebase.R;

/**
 * Edits one text (a name): OK hands the typed text to tvSucceedListener; the caller closes the dialog.
 */
public class MoveDataDialog extends Dialog {
    private final EditText mEtModifyName;

    public interface DialogListener {
        default void tvCancelListener(View view) {
        }

        void tvSucceedListener(View view, String data);

        default void etModifyName(EditText editText) {
        }
    }

    public MoveDataDialog(Context context, DialogListener listener, String title, String hint, String text, int type) {
        super(context);
        setContentView(R.layout.dialog_move_data);
        mEtModifyName = findViewById(R.id.et_move_data);
        initData(title, hint, text, type);
        // Called after initData, so changes the listener makes to the EditText are not overwritten
        // by the starting text.
        listener.etModifyName(mEtModifyName);
        findViewById(R.id.tv_move_data_cancel).setOnClickListener(listener::tvCancelListener);
        // The text is trimmed, so "  Bob " reaches the listener as "Bob".
        findViewById(R.id.tv_move_data_ok).setOnClickListener(v -> listener.tvSucceedListener(v, mEtModifyName.getText().toString().trim()));
    }

    /** A text to edit, without a hint. */
    public MoveDataDialog(Context context, DialogListener listener, String title, String text) {
        // Uses an empty hint and type 1.
        this(context, listener, title, "", text, 1);
    }

    public void initData(String title, String hint, String text, int type) {
        ((TextView) findViewById(R.id.tv_move_data_title)).setText(title);
        mEtModifyName.setHint(hint);
        mEtModifyName.setText(text);
    }
}
