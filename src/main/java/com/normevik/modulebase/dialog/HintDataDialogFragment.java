/*
 * Fragment form of the hint dialog. The setters only store values in fields. onCreateView, run
 * when the fragment is shown, reads them all to fill the dialog_hint_data_fragment layout. Setters
 * must therefore be called before show, since later calls change nothing already on screen. Texts
 * left null or empty are hidden. Both buttons start hidden and appear only once setOk or setCancel
 * gets non-null text.
 */
package com.normevik.modulebase.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.modulebase.R;

/**
 * A message with two buttons, built by chained setters: the cancel button (left) calls tvCancelListener, the
 * ok button (right) tvSucceedListener; a button given null is hidden, one given empty text keeps its default
 * label. Each closes the dialog.
 */
public class HintDataDialogFragment extends DialogFragment {
    private CharSequence mTitle, mTitleHint, mContent, mOk, mCancel;
    /**
     * By default a touch outside closes the dialog and the screen behind is dimmed.
     */
    private boolean mContentCenter, mCancelBlank = true, mDim = true;
    private int mTitleColor, mContentColor, mOkColor, mCancelColor;
    private Drawable mOkBackground;
    /**
     * The default methods do nothing, so a dialog without setOnDialogListener simply closes on a
     * tap.
     */
    private OnDialogListener mListener = new OnDialogListener() {
    };

    public interface OnDialogListener {
        default void tvCancelListener(View view) {
        }

        default void tvSucceedListener(View view) {
        }
    }

    public static HintDataDialogFragment newInstance() {
        return new HintDataDialogFragment();
    }

    public HintDataDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    /** color: the title's colour (0 keeps the default). */
    public HintDataDialogFragment setTitle(String title, int color) {
        mTitleColor = color;
        return setTitle(title);
    }

    public HintDataDialogFragment setTitleHint(String titleHint) {
        mTitleHint = titleHint;
        return this;
    }

    /** center: the text centred; color: its colour (0 keeps the default). */
    public HintDataDialogFragment setContent(String content, boolean center, int color) {
        mContent = content;
        mContentCenter = center;
        mContentColor = color;
        return this;
    }

    public HintDataDialogFragment setContent(String content, boolean center) {
        return setContent(content, center, 0);
    }

    /** Whether a touch outside the dialog closes it. */
    public HintDataDialogFragment setCancelBlank(boolean cancelBlank) {
        mCancelBlank = cancelBlank;
        return this;
    }

    /** Whether the screen behind is dimmed. */
    public HintDataDialogFragment setBackground(boolean dim) {
        mDim = dim;
        return this;
    }

    /** color: the button's colour. */
    public HintDataDialogFragment setOk(String ok, int color) {
        return setOk(ok, color, null);
    }

    public HintDataDialogFragment setOk(String ok, int color, Drawable background) {
        mOk = ok;
        mOkColor = color;
        mOkBackground = background;
        return this;
    }

    public HintDataDialogFragment setCancel(String cancel, int color) {
        mCancel = cancel;
        mCancelColor = color;
        return this;
    }

    public HintDataDialogFragment setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        // Skips when the fragment is already added, so it is not added twice. Also skips once the
        // manager has saved its state, where a commit would throw IllegalStateException.
        if (!isAdded() && !manager.isStateSaved()) {
            show(manager, "hint");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hint_data_fragment, container, false);
        // A shown DialogFragment makes its dialog before onCreateView, so its window can be
        // changed here.
        getDialog().setCanceledOnTouchOutside(mCancelBlank);
        if (!mDim) getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView title = text(view, R.id.tv_hint_title, mTitle);
        if (mTitleColor != 0) title.setTextColor(mTitleColor);
        text(view, R.id.tv_hint_title_hint, mTitleHint);
        TextView content = text(view, R.id.tv_hint_msg, mContent);
        content.setGravity(mContentCenter ? Gravity.CENTER : Gravity.START);
        if (mContentColor != 0) content.setTextColor(mContentColor);
        TextView cancel = text(view, R.id.tv_hint_cancel, label(mCancel, R.string.cancel_bt));
        // This is always set, so without setCancel the colour is 0, which is transparent.
        cancel.setBackgroundColor(mCancelColor);
        cancel.setOnClickListener(v -> {
            // Allowing state loss lets a tap close the dialog even after the host has saved its
            // state.
            dismissAllowingStateLoss();
            mListener.tvCancelListener(v);
        });
        TextView ok = text(view, R.id.tv_hint_ok, label(mOk, R.string.ok_bt));
        // A given drawable wins over the colour. Otherwise mOkColor is used, and 0 means
        // transparent.
        if (mOkBackground != null) ok.setBackground(mOkBackground); else ok.setBackgroundColor(mOkColor);
        ok.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            mListener.tvSucceedListener(v);
        });
        return view;
    }

    private CharSequence label(CharSequence text, int defaultText) {
        // label(null, ...) gives null, so the button stays hidden. label("", R.string.ok_bt) gives
        // the localized OK text.
        return text == null || text.length() > 0 ? text : getString(defaultText);
    }

    private static TextView text(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        // Hides on null or empty text. For the buttons, label has already turned empty text into
        // the default, so only null hides them.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
