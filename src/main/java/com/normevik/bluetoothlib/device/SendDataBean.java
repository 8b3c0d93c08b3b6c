/*
 * Carries one write for BleDevice.sendData, which holds the bytes plus the service and
 * characteristic UUIDs it looks up; that send returns false if either UUID is absent on the
 * device.
 */
package com.normevik.bluetoothlib.device;

import java.util.UUID;

/**
 * Bytes to write to a characteristic of a service.
 */
public class SendDataBean {
    /**
     * The array is kept as given, not copied, so changing it before the write changes what is
     * sent.
     */
    private final byte[] hex;
    private final UUID uuid;
    private final int type;
    private final UUID uuidService;

    public SendDataBean(byte[] hex, UUID uuid, int type, UUID uuidService) {
        this.hex = hex;
        this.uuid = uuid;
        this.type = type;
        this.uuidService = uuidService;
    }

    public byte[] getHex() {
        return hex;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public UUID getUuidService() {
        return uuidService;
    }
}
