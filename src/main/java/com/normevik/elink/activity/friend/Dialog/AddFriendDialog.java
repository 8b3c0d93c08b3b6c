/*
 * Shows the four-item menu and reports the tapped item to the OnItemClick given at construction. A
 * dialog that the framework re-creates has no callback, so it dismisses itself in onCreate. The
 * dot's visibility comes from setShowRedCount and is read once, when the view is made.
 */
package com.normevik.elink.activity.friend.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.elink.R;

/**
 * The friends "+" menu: 1 scan, 2 search by ID, 3 my QR code, 4 my messages (with the unread dot).
 */
public class AddFriendDialog extends DialogFragment {
    private final OnItemClick mOnItemClick;
    /**
     * Set this before show: it is read only when the view is inflated and is not saved with the
     * dialog's state.
     */
    private boolean mShowRedCount;

    public interface OnItemClick {
        void onItem(int pos);
    }

    /** The framework's re-creation, after a rotation or a restored process: it has no callback, so it closes. */
    public AddFriendDialog() {
        this(null);
    }

    public AddFriendDialog(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOnItemClick == null) {
            dismiss();
        }
    }

    public void setShowRedCount(boolean showRedCount) {
        mShowRedCount = showRedCount;
    }

    public void show(FragmentManager manager) {
        show(manager, "add_friend");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_friend, container, false);
        int[] items = {R.id.tv_add_scan, R.id.tv_add_search, R.id.tv_add_qr_code, R.id.tv_add_message};
        for (int i = 0; i < items.length; i++) {
            // Positions start at 1 and follow the order of items: scan 1, search 2, QR code 3,
            // messages 4; the per-loop copy is what the lambda captures.
            int pos = i + 1;
            view.findViewById(items[i]).setOnClickListener(v -> mOnItemClick.onItem(pos));
        }
        view.findViewById(R.id.tv_redpostion).setVisibility(mShowRedCount ? View.VISIBLE : View.GONE);
        return view;
    }
}
