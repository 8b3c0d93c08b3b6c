/*
 * Sends each BLE link event on to every registered OnCallback, in the order the listeners were
 * added; ELinkBleServer calls this single shared instance for connects, disconnects and Bluetooth
 * on or off.
 */
package com.normevik.bluetoothlib.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the BLE service's link events (a device ready or gone, Bluetooth on or off) to each listener added.
 */
public class CallbackDisIm implements OnCallback {
    private static final CallbackDisIm sInstance = new CallbackDisIm();
    /**
     * A listener stays registered, and referenced, until removeListener is called; adding the same
     * one twice keeps a single entry.
     */
    private final List<OnCallback> mListeners = new ArrayList<>();

    public static CallbackDisIm getInstance() {
        return sInstance;
    }

    public void addListListener(OnCallback listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnCallback listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onServicesDiscovered(String mac) {
        // Iterating a copy lets a listener add or remove listeners while it is being called,
        // without a ConcurrentModificationException.
        for (OnCallback listener : new ArrayList<>(mListeners)) {
            listener.onServicesDiscovered(mac);
        }
    }

    @Override
    public void onDisConnected(String mac, int code) {
        for (OnCallback listener : new ArrayList<>(mListeners)) {
            listener.onDisConnected(mac, code);
        }
    }

    @Override
    public void bleOpen() {
        for (OnCallback listener : new ArrayList<>(mListeners)) {
            listener.bleOpen();
        }
    }

    @Override
    public void bleClose() {
        for (OnCallback listener : new ArrayList<>(mListeners)) {
            listener.bleClose();
        }
    }
}
