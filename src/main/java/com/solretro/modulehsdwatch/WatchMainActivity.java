/*
 * The main watch screen loads the paired device from the database by the device_id extra and lists
 * the main user's watch records. Once the BLE service is bound, it scans for that device's MAC and
 * connects. When services are discovered, it registers the watch protocol object and enables the
 * notification button. The city and notification buttons open their own screens, and a tapped
 * record opens its share card.
 */
package com.solretro.modulehsdwatch;

import android.content.Intent;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.elink.activity.data.UserSportShareActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.bean.WatchRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.solretro.modulehsdwatch.activity.WatchCityActivity;
import com.solretro.modulehsdwatch.activity.WatchNotificationActivity;
import com.solretro.modulehsdwatch.utils.SPWatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's screen, in its plainest form: it connects to the watch and opens the weather's city, the notifications
 * forwarded (once connected), and the share card of each of the main user's sports records.
 */
public class WatchMainActivity extends WatchBleAppBaseActivity implements OnCallbackBle {
    private Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watch_main;
    }

    @Override
    protected void initView() {
        // device_id defaults to 0 when the extra is absent. mDevice must be found here, because
        // the title, the notification button and the scan filter all read it.
        mDevice = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", 0));
        mTvTopTitle.setText(mDevice.getDeviceName());
    }

    @Override
    protected void initData() {
        findViewById(R.id.btn_watch_city).setOnClickListener(v -> startActivity(new Intent(this, WatchCityActivity.class)
                .putExtra("address", SPWatch.getInstance().getWeatherCity())));
        findViewById(R.id.btn_watch_notification).setOnClickListener(v -> startActivityForResult(new Intent(this,
                WatchNotificationActivity.class).putExtra("deviceMac", mDevice.getMac()), 1));
        // Only the main user's records are listed. The item listener captures user and records, so
        // a list position maps straight to the record at that index.
        User user = DBHelper.getInstance().findUserMain();
        List<WatchRecord> records = DBHelper.getWatch().getWatchRecords(user.getAppUserId(), user.getSubUserId());
        List<String> rows = new ArrayList<>();
        for (WatchRecord record : records) rows.add(record.getUploadTime() + "  " + record.getRunLength() + " " + record.getRunLengthUnit());
        ListView sports = findViewById(R.id.lv_watch_sports);
        sports.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        sports.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, UserSportShareActivity.class)
                .putExtra("subUserId", user.getSubUserId()).putExtra("recordid", records.get(position).getId())));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void uiHandlerMessage(Message message) {
    }

    @Override
    public void onServiceSuccess() {
        // Callbacks are registered before scanning so that onScanning and onServicesDiscovered
        // reach this screen.
        bleServer().setOnCallback(this);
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
        // MACs are compared case-insensitively. The scan stops before connecting, so later results
        // for the same MAC don't start a second connect.
        if (data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            bleServer().stopScan();
            bleServer().connectDevice(data.getMac());
        }
    }

    @Override
    public void onServicesDiscovered(String mac) {
        // Called for its effect: it creates or refreshes the WatchBleDevice singleton that
        // WeatherCityAdapter reaches through WatchBleDevice.getInstance().
        mBluetoothService.getBleDevice(mac);
        ((TextView) findViewById(R.id.tv_watch_state)).setText(R.string.watch_connected);
        findViewById(R.id.btn_watch_notification).setEnabled(true);
    }
}
