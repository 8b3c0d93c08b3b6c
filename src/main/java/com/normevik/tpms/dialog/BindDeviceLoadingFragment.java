/*
 * showScanLoading sets the count, cancels any pending ticks and starts tick. Each tick shows the
 * seconds left and schedules the next tick one second later. At zero, tick closes the dialog and
 * calls onTimeUp. showScanSuccess and showScanFailure cancel the ticks and show their text. Every
 * text goes through show, which stores the resource and arguments so that onCreateView can display
 * them even if they were set before the view existed.
 */
package com.normevik.tpms.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normevik.tpms.R;

/**
 * Pairing a sensor: the seconds left while scanning (at 0 it closes and says so), then found or failed.
 */
public class BindDeviceLoadingFragment extends DialogFragment {
    /**
     * A main-looper handler runs every tick on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mText;
    /**
     * 0 means nothing has been shown yet, and getShown then returns an empty string.
     */
    private int mShown;
    private Object[] mArgs = {};
    private int mSeconds;
    private boolean mCancelBlank = true;
    private OnTimeUpDismiss mOnTimeUp;

    public interface OnTimeUpDismiss {
        void onTimeUp();
    }

    public static BindDeviceLoadingFragment newInstance() {
        return new BindDeviceLoadingFragment();
    }

    /** Whether a touch outside closes it. */
    public void setCancelBlank(boolean cancelBlank) {
        mCancelBlank = cancelBlank;
    }

    public void setOnTimeUpDismiss(OnTimeUpDismiss onTimeUp) {
        mOnTimeUp = onTimeUp;
    }

    public void show(FragmentManager manager) {
        // Skips a second show, and skips a show after the state is saved, where committing the
        // fragment would throw.
        if (!isAdded() && !manager.isStateSaved()) show(manager, "bind_loading");
    }

    /** Scanning for sec seconds, counted down. */
    public void showScanLoading(int sec) {
        mSeconds = sec;
        // Drops any countdown already running so that two countdowns never tick at once.
        mHandler.removeCallbacksAndMessages(null);
        tick();
    }

    private void tick() {
        if (mSeconds <= 0) {
            // Allows state loss because a tick can run after the host's state is saved.
            dismissAllowingStateLoss();
            if (mOnTimeUp != null) mOnTimeUp.onTimeUp();
            return;
        }
        // Post-decrement: showScanLoading(3) shows 3, 2 and 1 at 0 s, 1 s and 2 s, then closes at
        // 3 s.
        show(R.string.smart_tpms_scanning, mSeconds--);
        mHandler.postDelayed(this::tick, 1000);
    }

    public void showScanFailure() {
        mHandler.removeCallbacksAndMessages(null);
        show(R.string.smart_tpms_scan_failure);
    }

    public void showScanSuccess() {
        mHandler.removeCallbacksAndMessages(null);
        show(R.string.smart_tpms_scan_success);
    }

    private void show(int text, Object... args) {
        mShown = text;
        mArgs = args;
        // Without a view yet, the text is only stored, and onCreateView applies it.
        if (mText != null) mText.setText(getShown());
    }

    /** What it says. */
    public String getShown() {
        return mShown == 0 ? "" : getString(mShown, mArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read when the view is made, so setCancelBlank has to be called before the dialog is
        // shown.
        setCancelable(mCancelBlank);
        mText = new TextView(requireContext());
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(48, 48, 48, 48);
        mText.setText(getShown());
        return mText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so that none runs, or calls onTimeUp, after the dialog is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
