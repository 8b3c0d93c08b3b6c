// Stand-in for zxing-lite 1.x (com.king.zxing), whose 1.x API no served registry has: the called members only.
// There is no camera here: a frame is handed in through decodeFrame(), and each QR code zxing finds in it goes to
// the callback while the helper is resumed.
package com.king.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureHelper {
    private static CaptureHelper sActive;
    private final Activity mActivity;
    private OnCaptureCallback mCallback;
    private boolean mResumed;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        mActivity = activity;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        mCallback = callback;
    }

    public void onCreate() {
    }

    public void onResume() {
        mResumed = true;
        sActive = this;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        if (sActive == this) {
            sActive = null;
        }
    }

    /** The camera's frame for the scanner that is on screen; false when none is or the frame holds no code. */
    public static boolean decodeFrame(Bitmap frame) {
        CaptureHelper helper = sActive;
        if (helper == null || !helper.mResumed) {
            return false;
        }
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return false;
        }
        // As in zxing-lite: a result the callback does not handle ends the scan with it.
        if (!helper.mCallback.onResultCallback(text)) {
            helper.mActivity.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", text));
            helper.mActivity.finish();
        }
        return true;
    }
}
