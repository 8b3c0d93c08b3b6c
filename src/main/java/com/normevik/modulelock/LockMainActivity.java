/*
 * Plays two roles, chosen by the "page" extra. With no page it shows the menu, connects to the
 * lock named by "device_id" and starts the module's screens, most of them as new copies of itself
 * that carry a page. With PAGE_SHARE or PAGE_LOG it hides the menu, shows that one fragment and
 * skips the Bluetooth setup. The connected lock is held in LockDevice's shared instance, which is
 * set on service discovery and cleared on disconnect. Adding a fingerprint is enabled only while
 * the lock is connected.
 */
package com.normevik.modulelock;

import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulelock.activity.LockRandomActivity;
import com.normevik.modulelock.activity.fingerprint.AddLockKeyFingerprintNextActivity;
import com.normevik.modulelock.activity.share.LockKeyShareNotifyFragment;
import com.normevik.modulelock.activity.status.OpenLockLogFragment;
import com.normevik.modulelock.ble.LockDevice;
import com.normevik.modulelock.ble.LockKeyBean;
import com.normevik.modulelock.config.LockConfig;

/**
 * The lock's screen, in its plainest form: it connects to the lock and opens each of the module's screens (adding a
 * fingerprint, a key's share card, the unlock and alarm logs, random digits). Started with the extra "page" it hosts
 * that page instead: PAGE_SHARE the share card (extras "startTime", "stopTime", "shareName"), PAGE_LOG a log (extra
 * "logType": 0 unlocks, 1 alarms).
 */
public class LockMainActivity extends LockBleAppBaseActivity implements OnCallbackBle {
    /**
     * Values for the "page" extra; 0, or no extra, means the menu.
     */
    public static final int PAGE_SHARE = 1, PAGE_LOG = 2;
    private Device mDevice;
    private TextView mState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_main;
    }

    @Override
    protected void initView() {
        mDevice = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", 0));
        mState = findViewById(R.id.tv_lock_state);
        mTvTopTitle.setText(mDevice.getDeviceName());
        // Any non-zero page other than PAGE_SHARE shows a log, because the choice below only tests
        // for PAGE_SHARE.
        int page = getIntent().getIntExtra("page", 0);
        if (page == 0) return;
        findViewById(R.id.lock_menu).setVisibility(View.GONE);
        // The card carries the main user's nickname and the entered name; missing times become 0
        // and 0.
        Fragment fragment = page == PAGE_SHARE
                ? LockKeyShareNotifyFragment.newInstance(getIntent().getLongExtra("startTime", 0), getIntent().getLongExtra("stopTime", 0),
                DBHelper.getInstance().findUserMain().getNickname(), getIntent().getStringExtra("shareName"))
                : OpenLockLogFragment.newInstance(mDevice.getDeviceId(), getIntent().getIntExtra("logType", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.lock_page, fragment).commitNow();
    }

    private Intent open(Class<?> screen) {
        // Every screen opened from here gets this lock's device id.
        return new Intent(this, screen).putExtra("device_id", mDevice.getDeviceId());
    }

    @Override
    protected void initData() {
        findViewById(R.id.btn_lock_add_fingerprint).setOnClickListener(v -> startActivity(open(AddLockKeyFingerprintNextActivity.class)
                .putExtra(LockConfig.LOCK_KEY_DATA, new LockKeyBean(1))));
        // whom the key is for is asked first; the card then greets them (validity 0/0: permanent)
        findViewById(R.id.btn_lock_share).setOnClickListener(v -> MoveDataDialogFragment.newInstance().setTitle(getString(R.string.lock_share_name), "")
                .setContent("", "", InputType.TYPE_CLASS_TEXT).setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View view, String data) {
                        // An empty name starts nothing.
                        if (!data.isEmpty()) startActivity(open(LockMainActivity.class).putExtra("page", PAGE_SHARE).putExtra("shareName", data));
                    }

                    @Override
                    public void tvCancelListener(View view) {
                    }
                }).show(getSupportFragmentManager()));
        // With no "logType" extra, the log page reads 0, which is the unlock log.
        findViewById(R.id.btn_lock_unlock_log).setOnClickListener(v -> startActivity(open(LockMainActivity.class).putExtra("page", PAGE_LOG)));
        findViewById(R.id.btn_lock_alarm_log).setOnClickListener(v -> startActivity(open(LockMainActivity.class).putExtra("page", PAGE_LOG)
                .putExtra("logType", 1)));
        findViewById(R.id.btn_lock_random).setOnClickListener(v -> startActivity(new Intent(this, LockRandomActivity.class)));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void onServiceSuccess() {
        // Page copies skip Bluetooth entirely: they set no callback and start no scan.
        if (getIntent().getIntExtra("page", 0) != 0) return;
        mBluetoothService.setOnCallback(this);
        // the lock still connected from an earlier visit is shown so; else it is looked for
        if (LockDevice.getInstance() == null) {
            // The scan starts from onPermissionsOk, not here, so it waits until permissions are
            // granted.
            initPermissions();
            return;
        }
        showConnected(true);
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void unbindServices() {
    }

    @Override
    protected void onPermissionsOk() {
        startScanBle(30000);
    }

    @Override
    public void onScanning(BleValueBean data) {
        if (data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            stopScanBle();
            mBluetoothService.connectDevice(data.getMac());
        }
    }

    @Override
    public void onServicesDiscovered(String mac) {
        // Sets LockDevice's shared instance to this connection, which later onServiceSuccess calls
        // check.
        LockDevice.getInstance(mBluetoothService.getBleDevice(mac));
        showConnected(true);
    }

    @Override
    public void onDisConnected(String mac, int code) {
        // Clearing it makes the next visit scan again instead of showing the lock as connected.
        LockDevice.clear();
        showConnected(false);
    }

    /** The lock's state, and adding a fingerprint only while it is connected. */
    private void showConnected(boolean connected) {
        mState.setText(connected ? R.string.lock_connected : R.string.lock_connect_disconnect);
        findViewById(R.id.btn_lock_add_fingerprint).setEnabled(connected);
    }
}
