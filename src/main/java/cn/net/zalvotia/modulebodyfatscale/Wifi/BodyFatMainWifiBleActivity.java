package cn.net.zalvotia.modulebodyfatscale.Wifi;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;

/**
 * The Wi-Fi body fat scale's main screen, in its plainest form: as the BLE scale's.
 */
public class BodyFatMainWifiBleActivity extends BodyFatMainActivity {
}
