/*
 * Main screen of the weight-height scale, where each bottom tab click only changes the state text.
 * Once the BLE service is bound, it registers itself for callbacks and calls initPermissions. A
 * scan result matching the saved device's MAC stops the scan and shows that device's name and
 * address. A scan timeout shows not-found.
 */
package com.solretro.moduleweightheightscale.Activity;

import android.os.Message;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.solretro.moduleweightheightscale.R;

/**
 * The weight-height scale's main screen, in its plainest form: the tabs its base drives, and on the measure tab the
 * scan for the scale, through the base's location gate.
 */
public class WeightHeightMainActivity extends BaseBleActivity implements OnCallbackBle {
    private TextView mState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_height_main;
    }

    @Override
    protected void initView() {
        mState = findViewById(R.id.hbfs_state);
    }

    @Override
    protected void initData() {
    }

    private void show(int text) {
        mState.setText(text);
    }

    @Override
    protected void bottomMeasureClick() {
        show(R.string.body_fat_scale_searching);
    }

    @Override
    protected void bottomHistoryClick() {
        show(R.string.body_fat_scale_history);
    }

    @Override
    protected void bottomPersonalClick() {
        show(R.string.body_fat_scale_personal);
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void onServiceSuccess() {
        // Registered first so that the service's scan callbacks reach this screen.
        mBluetoothService.setOnCallback(this);
        initPermissions();
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void unbindServices() {
    }

    @Override
    public void onScanning(BleValueBean data) {
        // mDevice comes from the base and may be null, in which case every result is ignored. MACs
        // compare case-insensitively.
        if (mDevice != null && data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            stopScanBle();
            // The string's two format arguments are the device name, then the scanned MAC.
            mState.setText(getString(R.string.body_fat_scale_found, mDevice.getDeviceName(), data.getMac()));
        }
    }

    @Override
    public void onScanTimeOut() {
        show(R.string.body_fat_scale_not_found);
    }
}
