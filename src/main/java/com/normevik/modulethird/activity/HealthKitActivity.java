package com.normevik.modulethird.activity;

import android.os.Bundle;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulethird.utils.SPThird;

/**
 * Whether a member's measurements of a device go to Google Fit ("openhe_googlefit", "describe", "error_tip",
 * "deviceid", "subiD"): switching it on signs in to Google; the switch is kept for the member and device.
 */
public class HealthKitActivity extends BaseLanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitbitActivity.link(this, "openhe_googlefit", "Google Fit", on -> SPThird.getInstance().saveIsOpenHealthkit(
                getIntent().getLongExtra("subiD", 0), getIntent().getLongExtra("deviceid", 0), on));
    }
}
