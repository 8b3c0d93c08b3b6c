/*
 * Builds a full-width share popup that shows or hides its three targets by flag and reports the
 * chosen target to the listener as 1, 2 or 3. The constructor inflates the layout and walks the id
 * and flag arrays together, so index i becomes position i + 1 (WeChat 1, Facebook 2, save 3).
 */
package com.normevik.modulebase.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.normevik.modulebase.R;

/**
 * Where to share: 1 WeChat, 2 Facebook, 3 save; only the offered ones are shown.
 */
public class SharePopDialog extends PopupWindow {

    public interface OnItemListener {
        void onItem(int position);
    }

    public SharePopDialog(Context activity, boolean wechat, boolean facebook, boolean save, OnItemListener listener) {
        // The final true makes the popup focusable, so it takes touches and the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        int[] ids = {R.id.tv_share_wechat, R.id.tv_share_facebook, R.id.tv_share_save};
        boolean[] shown = {wechat, facebook, save};
        for (int i = 0; i < ids.length; i++) {
            // A fresh local on each pass gives every click lambda its own position, which the
            // loop's changing i cannot supply.
            int position = i + 1;
            View item = view.findViewById(ids[i]);
            // GONE rather than INVISIBLE, so a hidden target takes no space.
            item.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
            item.setOnClickListener(v -> {
                // The popup closes before the listener runs, whatever the listener then does.
                dismiss();
                listener.onItem(position);
            });
        }
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
    }
}
