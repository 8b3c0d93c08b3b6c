package com.normevik.bluetoothlib.listener;

import com.normevik.bluetoothlib.bean.BleValueBean;

/**
 * What ELinkBleServer tells its screen; each is optional. Such a screen can listen to CallbackDisIm too.
 */
public interface OnCallbackBle extends OnCallback {
    default void onStartScan() {
    }

    default void onScanning(BleValueBean data) {
    }

    default void onScanTimeOut() {
    }

    default void onConnecting(String mac) {
    }

    /** Connected; its services are being discovered. */
    default void onConnectionSuccess(String mac) {
    }

    /** Connected, services found and notifications on: getBleDevice(mac) is ready. */
    default void onServicesDiscovered(String mac) {
    }

    default void onDisConnected(String mac, int code) {
    }

    default void bleOpen() {
    }

    default void bleClose() {
    }
}
