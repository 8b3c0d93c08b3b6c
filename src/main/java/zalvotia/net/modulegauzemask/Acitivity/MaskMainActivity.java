/*
 * Runs the mask's main screen through MainModel, which calls the BaseModel methods here to fill
 * each view; the screen only forwards taps to the model and shows what it is told. Once the
 * Bluetooth service binds, this screen takes its callbacks and asks for permissions. A scan result
 * matching mMac stops the scan and connects, and the discovered services hand the BleDevice to the
 * model. The last filter life told is kept in mLife, so the life screen opens with it.
 */
package zalvotia.net.modulegauzemask.Acitivity;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;

import zalvotia.net.modulegauzemask.R;
import zalvotia.net.modulegauzemask.Utils.MaskUtil;
import zalvotia.net.modulegauzemask.model.BaseModel;
import zalvotia.net.modulegauzemask.model.MainModel;

/**
 * The mask's main screen, in its plainest form, as its presenter MainModel serves it: the weather where the phone
 * is, the air's quality, the fan's level (set by its buttons), the battery, the filter's life (opening its screen), power
 * off; the menu's device item opens the settings.
 */
public class MaskMainActivity extends BaseAppActivity implements BaseModel, OnCallbackBle {
    /**
     * The array index is the fan level, 0 to 3, that each button sends to setFanGears.
     */
    private static final int[] FANS = {R.id.btn_mask_fan_0, R.id.btn_mask_fan_1, R.id.btn_mask_fan_2, R.id.btn_mask_fan_3};
    private MainModel mModel;
    /**
     * Stays 0 until OnLifeTime is first called.
     */
    private int mLife;

    @Override
    protected int getLayout() {
        return R.layout.activity_gauzemask_main;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_public_title)).setText(mDevice.getDeviceName());
        for (int i = 0; i < FANS.length; i++) {
            // A per-iteration copy, so each button's lambda sends its own level.
            int gears = i;
            findViewById(FANS[i]).setOnClickListener(v -> mModel.setFanGears(gears));
        }
        findViewById(R.id.btn_mask_power).setOnClickListener(v -> mModel.closePower());
        findViewById(R.id.tv_mask_life).setOnClickListener(v -> startActivity(new Intent(this, LifeActivity.class)
                .putExtra("device_id", deviceId).putExtra(MaskUtil.RESIDUE_LIFE, mLife)));
    }

    @Override
    protected void initData() {
        // onResume calls mModel.showWeather, so the model must exist before the first onResume.
        mModel = new MainModel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the settings, the weather in the unit chosen there
        mModel.showWeather();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gauzemask_main, menu);
        return true;
    }

    @Override
    protected void onClickRight() {
        startActivity(new Intent(this, DeviceActivity.class).putExtra("device_id", deviceId));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    private void text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void OnQuality(int quality, int level, int text) {
        // -1 shows "--"; otherwise the value is followed by the level's text, e.g. "40 " plus the
        // moderate string.
        text(R.id.tv_mask_quality, quality == -1 ? "--" : quality + " " + getString(text));
    }

    @Override
    public void OnLifeTime(int percentage, int color) {
        mLife = percentage;
        text(R.id.tv_mask_life, getString(R.string.gauze_mask_filter_life, percentage));
        ((TextView) findViewById(R.id.tv_mask_life)).setTextColor(color);
    }

    @Override
    public void OnWeather(int icon, String temp, String unit, String cond, String city) {
        ((ImageView) findViewById(R.id.img_mask_weather)).setImageResource(icon);
        text(R.id.tv_mask_weather, city + "  " + temp + unit + "  " + cond);
    }

    @Override
    public void OnGears(int gears, int text) {
        text(R.id.tv_mask_fan, getString(text));
    }

    @Override
    public void OnBattery(int battery, int icon, int color, int charging) {
        TextView view = findViewById(R.id.tv_mask_battery);
        view.setText(battery + "%");
        view.setTextColor(color);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    @Override
    public void OnSetFanResult(int gears) {
        // Shows the level the same way OnGears does; getFanGears clamps to 0 to 3, so a reported 5
        // shows the high text.
        OnGears(gears, MaskUtil.getFanGears(gears));
    }

    @Override
    public void onServiceSuccess() {
        // The callback is set before initPermissions, so the scan's results reach onScanning.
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
        // The MAC is compared ignoring case, and the scan stops before the connection starts.
        if (data.getMac().equalsIgnoreCase(mMac)) {
            mBluetoothService.stopScan();
            mBluetoothService.connectDevice(data.getMac());
        }
    }

    @Override
    public void onServicesDiscovered(String mac) {
        // The model receives the connected device and takes over talking to the mask.
        mModel.Connected(mBluetoothService.getBleDevice(mac));
    }
}
