/*
 * Shows a bare text view, padded 48 px on each side, saying that a fingerprint was added and
 * naming the user number the lock keeps it under. That number is read from the key passed in the
 * intent.
 */
package com.normevik.modulelock.activity.fingerprint;

import android.os.Bundle;
import android.widget.TextView;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulelock.R;
import com.normevik.modulelock.ble.LockKeyBean;
import com.normevik.modulelock.config.LockConfig;

/**
 * The fingerprint is added: the key the lock keeps it under ("device_id", LockConfig.LOCK_KEY_DATA).
 */
public class AddLockKeyFingerprintOkActivity extends BaseLanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is cast back from the Serializable the extra holds, and its user number is
        // whatever setUserId stored before it was sent.
        LockKeyBean key = (LockKeyBean) getIntent().getSerializableExtra(LockConfig.LOCK_KEY_DATA);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(getString(R.string.smart_door_lock_fingerprint_added, key.getUserId()));
        setContentView(text);
    }
}
