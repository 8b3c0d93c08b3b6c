/*
 * Shows the brush's name as the title and a one-line scan state. Once the Bluetooth service binds,
 * the screen registers itself for scan callbacks and starts scanning. The text then moves from
 * searching to found when an advertisement's MAC matches mac, or to not found when the scan times
 * out.
 */
package zalvotia.net.toothbrush.Activity;

import android.os.Message;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;

import zalvotia.net.toothbrush.R;

/**
 * The toothbrush's main screen, in its plainest form: the scan for the brush, through the base's location gate.
 */
public class ToothBrushMainActivity extends BaseBleActivity {
    private TextView mState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toothbrush_main;
    }

    @Override
    protected void initView() {
        mState = findViewById(R.id.toothbrush_state);
        tv_public_title.setText(mDevice == null ? "" : mDevice.getDeviceName());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClickRight() {
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void onServiceSuccess() {
        mBluetoothService.setOnCallback(this);
        startScanBleDevice();
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void unbindServices() {
    }

    @Override
    public void onStartScan() {
        mState.setText(R.string.toothbrush_searching);
    }

    @Override
    public void onScanning(BleValueBean data) {
        // The MAC comparison ignores case, and the scan is stopped at the first match before the
        // state text is set.
        if (data.getMac().equalsIgnoreCase(mac)) {
            stopScanBle();
            // Reuses the body fat scale's found and not-found strings, filled in with the device's
            // name and the advertised MAC.
            mState.setText(getString(R.string.body_fat_scale_found, mDevice.getDeviceName(), data.getMac()));
        }
    }

    @Override
    public void onScanTimeOut() {
        mState.setText(R.string.body_fat_scale_not_found);
    }
}
