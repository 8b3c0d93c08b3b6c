/*
 * Requests a product's customized info and, on success, loads its icon URL into the given
 * ImageView with Glide; a failure leaves the image as it was.
 */
package cn.net.zalvotia.modulecustomize;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.normevik.greendaolib.bean.CustomizeInfo;

/**
 * Shows a device's customized picture (from the server) in a device screen.
 */
public class CustomizeLayoutUtils {

    /** The same in a screen. */
    public void init(Activity screen, ImageView icon, long appUserId, String token, int type, int vid, int pid) {
        // The window's decor view is the root whose attachment is checked when the reply arrives.
        init(screen.getWindow().getDecorView(), icon, appUserId, token, type, vid, pid);
    }

    public void init(View root, ImageView icon, long appUserId, String token, int type, int vid, int pid) {
        CustomizeInfoUtils.getInstance(root.getContext()).getCustomizeInfo(appUserId, token, type, vid, pid, true,
                new CustomizeInfoUtils.onCustomizeInfoListener() {
                    @Override
                    public void onSuccess(CustomizeInfo customizeInfo) {
                        // The reply comes later, so the icon loads only if the root is still
                        // attached to a window; a null icon skips loading.
                        if (icon != null && root.isAttachedToWindow()) {
                            Glide.with(icon).load(customizeInfo.getIcon()).into(icon);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }
}
