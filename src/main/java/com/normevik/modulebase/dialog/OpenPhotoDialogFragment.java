/*
 * Chooser built in code instead of a layout. onCreateView stacks a ListView fed by
 * DialogStringImageAdapter above a cancel text. onStart, run once the dialog window exists,
 * stretches the window to full width and applies bottom placement and dimming. Setters only store
 * values and must come before show. Tapping row n closes the chooser and passes n to onItem.
 * Cancel only closes it, without calling the listener.
 */
package com.normevik.modulebase.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.modulebase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A chooser, built by chained setters: a list of choices and a cancel button; a choice tapped is handed to the listener
 * by its index, and either closes the chooser.
 */
public class OpenPhotoDialogFragment extends DialogFragment {
    /**
     * Starts empty, so a chooser with no setList shows no rows.
     */
    private List<DialogStringImageAdapter.DialogStringImageBean> mList = new ArrayList<>();
    /**
     * Dimmed and centred by default.
     */
    private boolean mDim = true, mBottom;
    private String mCancel;
    private int mCancelColor;
    private OnDialogListener mListener;

    public interface OnDialogListener {
        void onItem(int index);
    }

    public static OpenPhotoDialogFragment newInstance() {
        return new OpenPhotoDialogFragment();
    }

    /** Whether the screen behind is dimmed. */
    public OpenPhotoDialogFragment setBackground(boolean dim) {
        mDim = dim;
        return this;
    }

    /** Whether the chooser sits at the bottom of the screen. */
    public OpenPhotoDialogFragment setBottom(boolean bottom) {
        mBottom = bottom;
        return this;
    }

    /** The cancel button's text (empty: its default) and colour (0: its default). */
    public OpenPhotoDialogFragment setCancel(String cancel, int color) {
        mCancel = cancel;
        mCancelColor = color;
        return this;
    }

    public OpenPhotoDialogFragment setList(List<DialogStringImageAdapter.DialogStringImageBean> list) {
        mList = list;
        return this;
    }

    public OpenPhotoDialogFragment setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        if (!isAdded() && !manager.isStateSaved()) show(manager, "open_photo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(requireContext());
        list.setAdapter(new DialogStringImageAdapter(requireContext(), mList));
        // position is the row's index in the list given to setList, so a caller can read that
        // entry's type with list.get(index).
        list.setOnItemClickListener((parent, row, position, id) -> {
            dismissAllowingStateLoss();
            if (mListener != null) mListener.onItem(position);
        });
        view.addView(list);
        TextView cancel = new TextView(requireContext());
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 32, 0, 32);
        // null or empty text falls back to the localized cancel label.
        cancel.setText(mCancel == null || mCancel.isEmpty() ? getString(R.string.cancel_bt) : mCancel);
        if (mCancelColor != 0) cancel.setTextColor(mCancelColor);
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        view.addView(cancel);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the window changes when the fragment has no dialog or the dialog has no window.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        // The full width lets a bottom chooser span the screen, and the height wraps the rows and
        // the cancel text.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mBottom) getDialog().getWindow().setGravity(Gravity.BOTTOM);
        if (!mDim) getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
