/*
 * Looks up the device whose id came in the "device_id" extra and puts its name in the title. Once
 * the Bluetooth service connects, the screen registers itself for scan callbacks and starts the
 * permission flow. Each scan result is compared with the stored MAC. The first match stops
 * scanning and shows the found text, and a time-out shows the not-found text.
 */
package cn.net.zalvotia.modulebodyfatscale.Wifi;

import android.os.Message;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;

import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * The Wi-Fi body fat scale's main screen, in its plainest form: it finds the scale by Bluetooth.
 */
public class BodyFatMainWifiBleActivity extends BodyFatBleWifiBaseActivity implements OnCallbackBle {
    private Device mDevice;
    private TextView mState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bodyfat_wifi_main;
    }

    @Override
    protected void initView() {
        // -1 is used when the extra is absent; then mDevice is null, the title is empty and no
        // scan result can match.
        mDevice = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", -1));
        mState = findViewById(R.id.bodyfat_scan_state);
        setTitle(mDevice == null ? "" : mDevice.getDeviceName(), Theme_color, getResources().getColor(R.color.white),
                getResources().getColor(R.color.white));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClick(int id) {
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initfragment() {
    }

    @Override
    public void onServiceSuccess() {
        // Registering before initPermissions lets onScanning and onScanTimeOut reach this screen.
        mBluetoothService.setOnCallback(this);
        initPermissions();
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void onScanning(BleValueBean data) {
        // equalsIgnoreCase lets a MAC reported in other letter case still match.
        if (mDevice != null && data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            stopScanBle();
            mState.setText(getString(R.string.body_fat_scale_found, mDevice.getDeviceName(), data.getMac()));
        }
    }

    @Override
    public void onScanTimeOut() {
        mState.setText(R.string.body_fat_scale_not_found);
    }
}
