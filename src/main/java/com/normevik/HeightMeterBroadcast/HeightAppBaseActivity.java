package com.normevik.HeightMeterBroadcast;

import com.solretro.modulehsdwatch.WatchAppBaseActivity;

/**
 * The broadcast height meter's screens: the app's plain screen skeleton (layout, then initView, initData and
 * initListener; messages to mHandler go to uiHandlerMessage).
 */
public abstract class HeightAppBaseActivity extends WatchAppBaseActivity {
}
