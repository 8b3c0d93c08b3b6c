package com.normevik.bluetoothlib.listener;

/**
 * A screen of CallbackDisIm that hears of devices disconnecting; the rest is optional.
 */
public interface OnCallbackDis extends OnCallback {
    @Override
    default void onServicesDiscovered(String mac) {
    }

    @Override
    default void bleOpen() {
    }

    @Override
    default void bleClose() {
    }
}
