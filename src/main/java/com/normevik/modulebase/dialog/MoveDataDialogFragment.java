/*
 * Fragment form of the edit dialog. Chained setters store values, and onCreateView reads them to
 * build the dialog_move_data view: title, input type, filters, text and hint, then both buttons.
 * Last, the listener's etModifyName gets the EditText, so it can adjust whatever the setters set.
 * Setters must come before show. Without a listener the buttons only close the dialog.
 */
package com.normevik.modulebase.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.modulebase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one text, built by chained setters: OK hands the typed text to tvSucceedListener, cancel calls
 * tvCancelListener; each closes the dialog. A button given no text keeps its default one.
 */
public class MoveDataDialogFragment extends DialogFragment {
    private String mTitle, mContent, mHint, mOk, mCancel;
    /**
     * The input type is text when setContent is never called.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT, mOkColor, mCancelColor;
    private Drawable mOkBackground;
    private String mFilter;
    /**
     * 0, the default, means no length limit. Only values above 0 add a LengthFilter.
     */
    private int mNameLength;
    private OnDialogListener mListener;

    public interface OnDialogListener {
        void tvSucceedListener(View view, String data);

        void tvCancelListener(View view);

        default void etModifyName(EditText editText) {
        }
    }

    public static MoveDataDialogFragment newInstance() {
        return new MoveDataDialogFragment();
    }

    /** titleHint: a second line under the title. */
    public MoveDataDialogFragment setTitle(String title, String titleHint) {
        // With a hint the title becomes two lines: "Name" and "max 10" give "Name\nmax 10". A null
        // or empty hint leaves the title alone.
        mTitle = titleHint == null || titleHint.isEmpty() ? title : title + "\n" + titleHint;
        return this;
    }

    public MoveDataDialogFragment setContent(String content, String hint, int inputType) {
        mContent = content;
        mHint = hint;
        mInputType = inputType;
        return this;
    }

    /** color: the button text's colour (0 keeps the default). */
    public MoveDataDialogFragment setOk(String ok, int color) {
        mOk = ok;
        mOkColor = color;
        return this;
    }

    /** background: the button's background. */
    public MoveDataDialogFragment setOk(String ok, int color, Drawable background) {
        mOkBackground = background;
        return setOk(ok, color);
    }

    /** The characters the text can't have (a regular expression's class, "[^0-9]" say): they are dropped as typed. */
    public MoveDataDialogFragment setFilters(String filter) {
        mFilter = filter;
        return this;
    }

    /** The text's longest length. */
    public MoveDataDialogFragment setNameLength(int length) {
        mNameLength = length;
        return this;
    }

    public boolean isShow() {
        return isAdded();
    }

    public MoveDataDialogFragment setCancel(String cancel, int color) {
        mCancel = cancel;
        mCancelColor = color;
        return this;
    }

    public MoveDataDialogFragment setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        if (!isAdded() && !manager.isStateSaved()) {
            show(manager, "move_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_move_data, container, false);
        ((TextView) view.findViewById(R.id.tv_move_data_title)).setText(mTitle);
        EditText edit = view.findViewById(R.id.et_move_data);
        edit.setInputType(mInputType);
        List<InputFilter> filters = new ArrayList<>();
        // Deletes every match of mFilter from each inserted piece of text, and the returned text
        // replaces what would have been inserted. With "[^0-9]", pasting "a1b2" inserts "12".
        if (mFilter != null) filters.add((source, start, end, dest, dstart, dend) ->
                source.subSequence(start, end).toString().replaceAll(mFilter, ""));
        // Filters run in order, so only the characters kept by the first filter count against the
        // length.
        if (mNameLength > 0) filters.add(new InputFilter.LengthFilter(mNameLength));
        // setFilters replaces any filters from the layout, so with neither option the field has
        // none.
        edit.setFilters(filters.toArray(new InputFilter[0]));
        // The text is set after the filters, so the starting text passes through them too.
        edit.setText(mContent);
        edit.setHint(mHint);
        // The drawable only adds a background. The text colour from setOk still applies.
        TextView ok = button(view.findViewById(R.id.tv_move_data_ok), mOk, mOkColor);
        if (mOkBackground != null) ok.setBackground(mOkBackground);
        ok.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mListener != null) mListener.tvSucceedListener(v, edit.getText().toString().trim());
        });
        button(view.findViewById(R.id.tv_move_data_cancel), mCancel, mCancelColor).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mListener != null) mListener.tvCancelListener(v);
        });
        // Runs last, after every setter value is applied.
        if (mListener != null) mListener.etModifyName(edit);
        return view;
    }

    private static TextView button(TextView button, String text, int color) {
        // Empty text or colour 0 keeps the layout's own label or colour.
        if (text != null && !text.isEmpty()) button.setText(text);
        if (color != 0) button.setTextColor(color);
        return button;
    }
}
