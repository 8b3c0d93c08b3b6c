package com.solretro.modulehsdwatch.service;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.device.SendDataBean;

import java.nio.charset.StandardCharsets;

/**
 * The connected watch's protocol. Frames start with 0xA8 and a command: 0x01, a kind of notification (an app's or
 * calls' or messages') and 1 to forward it to the watch, else 0; 0x02 and the weather's city, in UTF-8.
 */
public class WatchBleDevice extends BaseBleDeviceData {
    private static final byte HEAD = (byte) 0xA8;
    private static WatchBleDevice sInstance;

    private WatchBleDevice(BleDevice bleDevice) {
        super(bleDevice);
    }

    /** The watch on that connection. */
    public static WatchBleDevice getInstance(BleDevice bleDevice) {
        if (sInstance == null || sInstance.mBleDevice != bleDevice) sInstance = new WatchBleDevice(bleDevice);
        return sInstance;
    }

    /** The watch connected last, null when none was. */
    public static WatchBleDevice getInstance() {
        return sInstance;
    }

    public void setNotification(int notificationConfig, boolean status) {
        send(new byte[]{HEAD, 0x01, (byte) notificationConfig, (byte) (status ? 1 : 0)});
    }

    public void setCity(String city) {
        byte[] name = city.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[name.length + 2];
        frame[0] = HEAD;
        frame[1] = 0x02;
        System.arraycopy(name, 0, frame, 2, name.length);
        send(frame);
    }

    private void send(byte[] frame) {
        sendData(new SendDataBean(frame, BleConfig.UUID_WRITE_AILINK, 0, BleConfig.UUID_SERVER_AILINK));
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
    }
}
