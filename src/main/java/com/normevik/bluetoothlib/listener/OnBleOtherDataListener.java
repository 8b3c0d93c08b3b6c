package com.normevik.bluetoothlib.listener;

/**
 * The device's notifications, as they arrive.
 */
public interface OnBleOtherDataListener {
    void onNotifyOtherData(byte[] data);
}
