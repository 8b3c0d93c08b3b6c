/*
 * A screen whose own code only hands PlainActivity the my-QR-code title resource through
 * getTitleId.
 */
package com.normevik.elink.activity.friend;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.PlainActivity;

public class MyQrCodeActivity extends PlainActivity {

    @Override
    protected int getTitleId() {
        return R.string.friend_my_qr_code_title;
    }
}
