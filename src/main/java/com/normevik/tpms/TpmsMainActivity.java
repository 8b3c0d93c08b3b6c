package com.normevik.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.tpms.base.BaseBindTpmsActivity;

import java.util.Locale;

/**
 * The TPMS's screen, in its plainest form: the front and rear tyres' sensors, each added by its id, by pairing or by
 * its QR code; and the theme.
 */
public class TpmsMainActivity extends BaseBindTpmsActivity {
    private static final int[] SENSORS = {R.id.tpms_front_id, R.id.tpms_rear_id};
    private Device mDevice;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpms_activity_main);
        mDevice = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", 0));
        ((TextView) findViewById(R.id.toolbar_title)).setText(mDevice.getDeviceName());
        mTpmsDeviceArr = new String[]{"", ""};
        String[] tyres = getResources().getStringArray(R.array.tpms_tyres);
        for (int i = 0; i < SENSORS.length; i++) {
            int position = i;
            findViewById(SENSORS[i]).setOnClickListener(v -> {
                mPosition = position;
                showAddType(position, tyres[position]);
            });
        }
        findViewById(R.id.tpms_theme).setOnClickListener(v -> startActivity(new Intent(this, TpmsThemeActivity.class)
                .putExtra("device_id", mDevice.getDeviceId()).putExtra("deviceType", mDevice.getType())));
    }

    /** The tyre's sensor is the one with that id. */
    private void sensor(String id) {
        mTpmsDeviceArr[mPosition] = id;
        ((TextView) findViewById(SENSORS[mPosition])).setText(id);
    }

    @Override
    public void tvSucceedListener(View view, String s) {
        if (s.length() == 6) sensor(s.toUpperCase(Locale.US));
        super.tvSucceedListener(view, s);
    }

    @Override
    public void onGetData(String name, String address, int id, float electricQuantity, float electricQuantityVoltage, int rssi,
                          int battery, float tempAlarm, int pressureAlarm, int speed, int sensorStatus, float temp) {
        String sensor = String.format(Locale.US, "%06X", id);
        // a sensor already on the other tyre is passed over; pairing goes on
        if (sensor.equals(mTpmsDeviceArr[1 - mPosition])) return;
        sensor(sensor);
        showScanSuccessDialog();
    }

    @Override
    protected void onScanCodeResult(String result) {
        sensor(result);
    }
}
