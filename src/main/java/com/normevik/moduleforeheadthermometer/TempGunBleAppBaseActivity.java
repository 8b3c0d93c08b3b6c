package com.normevik.moduleforeheadthermometer;

import com.normevik.moduleheightmeter.HeightBleAppBaseActivity;

/**
 * The forehead thermometer's BLE screens: the height meter's BLE screen skeleton (the same hooks, the location gate
 * before a scan).
 */
public abstract class TempGunBleAppBaseActivity extends HeightBleAppBaseActivity {
}
