/*
 * Runs Bluetooth LE for the app's screens: scanning with a timeout, connecting by MAC, and turning
 * a connected GATT into a BleDevice once its services are found and notifications are on. Each of
 * the three GATT callbacks posts its work to the main thread, where the maps, the screen callback
 * and CallbackDisIm are used. mGatts holds each connection from connectDevice onward, while
 * mDevices holds only devices that are ready; a disconnect removes both and closes the GATT.
 * Bluetooth on and off broadcasts are forwarded too, and turning off clears the scan state.
 */
package com.normevik.bluetoothlib.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.listener.CallbackDisIm;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.bluetoothlib.utils.BleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's BLE service (bound by the device screens): scans, connects by MAC, turns on the device's
 * notifications and tells the screen through OnCallbackBle, and every listener of CallbackDisIm, on the main thread.
 */
@SuppressLint("MissingPermission")
public class ELinkBleServer extends Service {
    private static final String TAG = "ELinkBleServer";
    private final IBinder mBinder = new BluetoothBinder();
    /**
     * GATT callbacks arrive on a binder thread and are posted here; the scan timeout also runs on
     * this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ready devices, keyed by the upper-case MAC that BluetoothDevice.getAddress returns; an entry
     * is added only after notifications are enabled.
     */
    private final Map<String, BleDevice> mDevices = new HashMap<>();
    /**
     * Every GATT opened by connectDevice, ready or still connecting, so that disconnectAll can
     * close them all.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    private BluetoothAdapter mAdapter;
    /**
     * This is a no-op listener rather than null, so the calls below need no null checks;
     * setOnCallback keeps that rule.
     */
    private OnCallbackBle mCallback = new OnCallbackBle() {
    };
    private boolean mScanning;

    public class BluetoothBinder extends Binder {
        public ELinkBleServer getService() {
            return ELinkBleServer.this;
        }
    }

    /**
     * scanLeDevice posts this; it ends the scan and then tells the screen the time ran out.
     */
    private final Runnable mScanTimeOut = () -> {
        stopScan();
        mCallback.onScanTimeOut();
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result becomes a new bean, and a device reported many times is not filtered
            // here.
            BluetoothDevice device = result.getDevice();
            mCallback.onScanning(new BleValueBean(device.getAddress(), device.getName(), result.getRssi()));
        }
    };

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                mCallback.bleOpen();
                CallbackDisIm.getInstance().bleOpen();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Clearing the flag keeps a later stopScan from calling the LE scanner while the
                // adapter is off, and removing the timeout stops onScanTimeOut from firing.
                mScanning = false;
                mHandler.removeCallbacks(mScanTimeOut);
                mCallback.bleClose();
                CallbackDisIm.getInstance().bleClose();
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The MAC is read on the callback thread; the rest runs on the main thread.
            String mac = gatt.getDevice().getAddress();
            mHandler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mCallback.onConnectionSuccess(mac);
                    // Discovery answers through onServicesDiscovered below.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Both maps drop the device before anyone hears of it, so getBleDevice already
                    // returns null inside onDisConnected; the GATT status is passed on as the
                    // code.
                    mDevices.remove(mac);
                    mGatts.remove(mac);
                    gatt.close();
                    mCallback.onDisConnected(mac, status);
                    CallbackDisIm.getInstance().onDisConnected(mac, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            mHandler.post(() -> {
                // The new BleDevice starts with the handshake status that BleConfig holds for this
                // MAC.
                BleDevice device = new BleDevice(gatt);
                // A failed discovery or a missing notify characteristic leads to a disconnect; the
                // cleanup and onDisConnected then come through onConnectionStateChange.
                if (status != BluetoothGatt.GATT_SUCCESS || !device.enableNotify()) {
                    BleLog.e(TAG, "no data service on " + mac);
                    gatt.disconnect();
                    return;
                }
                mDevices.put(mac, device);
                mCallback.onServicesDiscovered(mac);
                CallbackDisIm.getInstance().onServicesDiscovered(mac);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied at once because the next notification can replace the
            // characteristic's value before the posted task runs.
            byte[] value = characteristic.getValue().clone();
            String mac = gatt.getDevice().getAddress();
            mHandler.post(() -> {
                // A notification from a device that is not ready yet, or is already gone, is
                // dropped.
                BleDevice device = mDevices.get(mac);
                if (device != null) {
                    device.onNotify(value);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Scanning stops and every GATT closes before the receiver is unregistered.
        stopScan();
        disconnectAll();
        unregisterReceiver(mStateReceiver);
        super.onDestroy();
    }

    /** The screen that hears the service; null: none. */
    public void setOnCallback(OnCallbackBle callback) {
        mCallback = callback != null ? callback : new OnCallbackBle() {
        };
    }

    public OnCallbackBle getOnCallback() {
        return mCallback;
    }

    /** Scans for timeOut ms; with Bluetooth off it reports bleClose instead. */
    public void scanLeDevice(long timeOut) {
        // With no adapter, or with Bluetooth off, nothing starts and no timeout is posted.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            mCallback.bleClose();
            return;
        }
        // Stopping first cancels any earlier scan and its timeout, so only the latest timeOut
        // counts: scanLeDevice(10000) followed by scanLeDevice(5000) ends 5 s after the second
        // call.
        stopScan();
        mCallback.onStartScan();
        mScanning = true;
        mAdapter.getBluetoothLeScanner().startScan(mScanCallback);
        mHandler.postDelayed(mScanTimeOut, timeOut);
    }

    public void stopScan() {
        mHandler.removeCallbacks(mScanTimeOut);
        if (mScanning) {
            mScanning = false;
            // getBluetoothLeScanner returns null while the adapter is off, so the scanner is
            // reached only when the adapter is enabled.
            if (mAdapter.isEnabled()) {
                mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
        }
    }

    public void connectDevice(String mac) {
        // getRemoteDevice accepts only upper-case addresses; the map key below is the device's own
        // address.
        BluetoothDevice device = mAdapter.getRemoteDevice(mac.toUpperCase(java.util.Locale.US));
        mCallback.onConnecting(mac);
        // With autoConnect false, this asks for a direct connection; the outcome arrives through
        // onConnectionStateChange.
        mGatts.put(device.getAddress(), device.connectGatt(this, false, mGattCallback));
    }

    /** The connected device with this MAC, or null. */
    public BleDevice getBleDevice(String mac) {
        // Upper-casing matches the keys of mDevices, so a lower-case MAC finds the same device.
        return mac == null ? null : mDevices.get(mac.toUpperCase(java.util.Locale.US));
    }

    /** Whether the device with this MAC is connected. */
    public boolean getConnectStatus(String mac) {
        // True only for devices that reached onServicesDiscovered, not for those still connecting.
        return getBleDevice(mac) != null;
    }

    public void disconnectAll() {
        // Closing right after disconnect ends the callbacks for that GATT, so the maps are cleared
        // here instead of in onConnectionStateChange.
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.disconnect();
            gatt.close();
        }
        mGatts.clear();
        mDevices.clear();
    }
}
