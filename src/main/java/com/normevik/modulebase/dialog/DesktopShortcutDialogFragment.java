/*
 * Preset hint dialog saying the desktop shortcut was added: centred text in the default colour and
 * one OK button.
 */
package com.normevik.modulebase.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normevik.modulebase.R;

/**
 * Tells that the device's shortcut was asked for on the home screen.
 */
public class DesktopShortcutDialogFragment extends HintDataDialogFragment {

    public static DesktopShortcutDialogFragment newInstance() {
        return new DesktopShortcutDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These setters must run before super.onCreateView, which reads the fields. No cancel text
        // is set, so the cancel button stays hidden.
        setContent(getString(R.string.desktop_shortcut_added), true, 0);
        setOk(getString(R.string.ok_bt), getResources().getColor(R.color.public_can_press));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
