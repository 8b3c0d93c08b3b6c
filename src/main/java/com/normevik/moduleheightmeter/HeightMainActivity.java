/*
 * Loads the device named by the "device_id" extra and shows its name and unit. Once the Bluetooth
 * service is bound, it scans for that device's MAC and connects to the first match. The settings
 * screen is opened for a result, and on RESULT_OK its "unit" extra replaces the shown unit.
 * Subclasses override only the layout, unitName and settingsScreen, and they share mDevice for
 * their own buttons.
 */
package com.normevik.moduleheightmeter;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.moduleheightmeter.activity.HeightMeterSettingActivity;
import com.normevik.moduleheightmeter.util.HeightMeterUtil;

/**
 * The height meter's screen, in its plainest form: it connects to the meter, shows the height's unit, and opens the
 * settings, whose result is the unit.
 */
public class HeightMainActivity extends HeightBleAppBaseActivity implements OnCallbackBle {
    /**
     * Request code that marks the settings screen's result in onActivityResult.
     */
    private static final int SETTINGS = 1;
    protected Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_height_main;
    }

    @Override
    protected void initView() {
        // A missing extra looks up id 0; mDevice is used below with no null check, so the device
        // must exist.
        mDevice = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", 0));
        mTvTopTitle.setText(mDevice.getDeviceName());
        // A device with no stored unit shows unit 0.
        showUnit(mDevice.getUnit1() == null ? 0 : mDevice.getUnit1());
    }

    private void showUnit(int unit) {
        ((TextView) findViewById(R.id.tv_height_unit)).setText(getString(R.string.height_meter_unit, unitName(unit)));
    }

    /** What the unit is called. */
    protected String unitName(int unit) {
        return HeightMeterUtil.getInstance().getHeightUnitStr(unit);
    }

    /** The device's settings screen. */
    protected Class<?> settingsScreen() {
        return HeightMeterSettingActivity.class;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_height_settings).setOnClickListener(v -> startActivityForResult(new Intent(this,
                settingsScreen()).putExtra("device_id", mDevice.getDeviceId()), SETTINGS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled settings screen, or one that returns no data, leaves the shown unit
        // unchanged; a result without "unit" shows unit 0.
        if (requestCode == SETTINGS && resultCode == RESULT_OK && data != null) showUnit(data.getIntExtra("unit", 0));
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void onServiceSuccess() {
        // The callback is set before the scan starts, so onScanning receives its results.
        mBluetoothService.setOnCallback(this);
        startScanBle(30000);
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void unbindServices() {
    }

    @Override
    public void onScanning(BleValueBean data) {
        // MACs are compared ignoring letter case. The scan is stopped before the connect call so
        // it is not left running.
        if (data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            stopScanBle();
            mBluetoothService.connectDevice(data.getMac());
        }
    }

    @Override
    public void onServicesDiscovered(String mac) {
        ((TextView) findViewById(R.id.tv_height_state)).setText(R.string.height_meter_connected);
    }
}
