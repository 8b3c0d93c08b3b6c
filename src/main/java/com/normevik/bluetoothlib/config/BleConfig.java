package com.normevik.bluetoothlib.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The devices' GATT service and its characteristics: commands are written to UUID_WRITE_AILINK, data is
 * notified on UUID_NOTIFY_AILINK.
 */
public class BleConfig {
    public static final UUID UUID_SERVER_AILINK = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_AILINK = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_AILINK = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** The descriptor that turns notifications on. */
    public static final UUID UUID_NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<String, Boolean> sHandshake = new HashMap<>();

    /** Whether the device at this MAC speaks the encrypted A7 frames (the default) or plain ones. */
    public static void setHandshakeStatus(String mac, boolean status) {
        sHandshake.put(mac, status);
    }

    public static boolean getHandshakeStatus(String mac) {
        return !Boolean.FALSE.equals(sHandshake.get(mac));
    }
}
