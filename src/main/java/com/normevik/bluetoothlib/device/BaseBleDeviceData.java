package com.normevik.bluetoothlib.device;

/**
 * Base of a device's protocol: it sends through the connected device and decodes what it notifies.
 */
public abstract class BaseBleDeviceData {
    protected final BleDevice mBleDevice;

    public BaseBleDeviceData(BleDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    /** A decoded payload of the given type. */
    public abstract void onNotifyData(byte[] hex, int type);

    public void sendData(SendDataBean bean) {
        if (mBleDevice != null) {
            mBleDevice.sendData(bean);
        }
    }
}
