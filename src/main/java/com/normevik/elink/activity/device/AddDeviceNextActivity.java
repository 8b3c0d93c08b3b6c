/*
 * A screen titled R.string.device_add_title that lists the extras it was opened with.
 */
package com.normevik.elink.activity.device;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.PlainActivity;

public class AddDeviceNextActivity extends PlainActivity {

    @Override
    protected int getTitleId() {
        return R.string.device_add_title;
    }
}
