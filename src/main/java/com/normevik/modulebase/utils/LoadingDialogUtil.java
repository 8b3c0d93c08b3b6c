/*
 * Shows and dismisses a single loading dialog fragment on the given fragment manager.
 */
package com.normevik.modulebase.utils;

import androidx.fragment.app.FragmentManager;

import com.normevik.modulebase.dialog.LoadingIosDialogFragment;

/**
 * The loading view of a screen's fragments.
 */
public class LoadingDialogUtil {
    private final FragmentManager mManager;
    /**
     * One fragment per helper, reused for every show and dismiss.
     */
    private final LoadingIosDialogFragment mLoading = new LoadingIosDialogFragment();

    public LoadingDialogUtil(FragmentManager manager) {
        mManager = manager;
    }

    public void showLoading() {
        mLoading.show(mManager);
    }

    public void dismissLoading() {
        mLoading.dismiss();
    }
}
