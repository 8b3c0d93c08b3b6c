package com.normevik.moduleforeheadthermometer;

import android.content.Intent;

import com.normevik.moduleforeheadthermometer.activity.TempGunSettingActivity;
import com.normevik.moduleforeheadthermometer.activity.record.TempGunRecordActivity;
import com.normevik.moduleforeheadthermometer.util.TempGunUtil;
import com.normevik.moduleheightmeter.HeightMainActivity;

/**
 * The forehead thermometer's screen, in its plainest form: as the height meter's (it connects, shows the unit, opens
 * the settings, whose result is the unit), and it opens the main user's readings.
 */
public class ForeheadMainActivity extends HeightMainActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forehead_main;
    }

    @Override
    protected String unitName(int unit) {
        return TempGunUtil.getUnitString(unit);
    }

    @Override
    protected Class<?> settingsScreen() {
        return TempGunSettingActivity.class;
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.btn_forehead_records).setOnClickListener(v -> startActivity(new Intent(this, TempGunRecordActivity.class)
                .putExtra("device_id", mDevice.getDeviceId())));
    }
}
