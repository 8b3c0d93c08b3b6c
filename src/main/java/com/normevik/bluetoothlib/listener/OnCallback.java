package com.normevik.bluetoothlib.listener;

/**
 * The link events of the app's BLE service, as CallbackDisIm hands them to every screen that listens.
 */
public interface OnCallback {
    void onServicesDiscovered(String mac);

    void onDisConnected(String mac, int code);

    void bleOpen();

    void bleClose();
}
