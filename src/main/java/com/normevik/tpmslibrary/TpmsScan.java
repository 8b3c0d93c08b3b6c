package com.normevik.tpmslibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Listens for TPMS sensors, which send their readings in what they advertise: manufacturer data of company 0x0001,
 * the sensor's id (3 bytes), the pressure (kPa × 10, 2 bytes) and the battery's voltage (V × 10), the battery (%),
 * the temperature alarm, the pressure alarm, the speed (km/h), the sensor's status and the temperature (°C, signed).
 * Each reading is handed to the listener on the main thread.
 */
public class TpmsScan {
    private static final int COMPANY = 0x0001;
    private final TpmsScanListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;

    public interface TpmsScanListener {
        void onGetData(String name, String address, int id, float electricQuantity, float electricQuantityVoltage, int rssi, int battery,
                       float tempAlarm, int pressureAlarm, int speed, int sensorStatus, float temp);
    }

    private final ScanCallback mCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
            byte[] d = data == null ? null : data.get(COMPANY);
            if (d == null || d.length != 12) return;
            int id = (d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | d[2] & 0xff;
            float pressure = ((d[3] & 0xff) << 8 | d[4] & 0xff) / 10f;
            mMain.post(() -> mListener.onGetData(result.getDevice().getName(), result.getDevice().getAddress(), id, pressure,
                    (d[5] & 0xff) / 10f, result.getRssi(), d[6] & 0xff, d[7], d[8], d[9] & 0xff, d[10], d[11]));
        }
    };

    public TpmsScan(TpmsScanListener listener) {
        mListener = listener;
    }

    public void startScan() {
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (mScanner != null) mScanner.startScan(mCallback);
    }

    public void stopScan() {
        if (mScanner != null) mScanner.stopScan(mCallback);
    }

    public void destroy() {
        mMain.removeCallbacksAndMessages(null);
    }
}
