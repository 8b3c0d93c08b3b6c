/*
 * Loading spinner whose show and dismiss can each be called repeatedly. show adds it only when it
 * is not already added and state is not saved. dismiss acts only while it is added, and allows
 * state loss.
 */
package com.normevik.modulebase.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.modulebase.R;

/**
 * A spinner shown while a request runs.
 */
public class LoadingIosDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    public void show(FragmentManager manager) {
        if (!isAdded() && !manager.isStateSaved()) {
            show(manager, "loading");
        }
    }

    public boolean isShow() {
        return isAdded();
    }

    @Override
    public void dismiss() {
        // Guards against dismissing a fragment that was never shown.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
