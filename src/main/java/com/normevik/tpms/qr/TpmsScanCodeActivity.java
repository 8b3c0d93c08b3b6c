/*
 * Builds a CaptureHelper on the layout's surface and viewfinder and passes each activity lifecycle
 * step on to it. When the helper decodes a code, the text is returned to the caller as the
 * activity result and the activity finishes.
 */
package com.normevik.tpms.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.tpms.R;

/**
 * Scans a sensor's QR code with the camera: its text comes back as "SCAN_RESULT".
 */
public class TpmsScanCodeActivity extends BaseLanguageActivity implements OnCaptureCallback {
    private CaptureHelper mCaptureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpms_activity_scan_code);
        mCaptureHelper = new CaptureHelper(this, (SurfaceView) findViewById(R.id.tpms_scan_surface),
                (ViewfinderView) findViewById(R.id.tpms_scan_viewfinder));
        mCaptureHelper.setOnCaptureCallback(this);
        // The callback is set before the helper's onCreate, so a result cannot arrive with no
        // receiver.
        mCaptureHelper.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call runs after the activity's own, in the same order as the activity's.
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onResultCallback(String result) {
        // The caller reads the decoded text from the "SCAN_RESULT" extra, with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        finish();
        return true;
    }
}
