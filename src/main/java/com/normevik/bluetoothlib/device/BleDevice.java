package com.normevik.bluetoothlib.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;

/**
 * A connected device: its notifications go to the listener, and data is written to it.
 */
public class BleDevice {
    private final BluetoothGatt mGatt;
    private OnBleOtherDataListener mOnBleOtherDataListener;
    private boolean mA7Encryption;

    public BleDevice(BluetoothGatt gatt) {
        mGatt = gatt;
        mA7Encryption = BleConfig.getHandshakeStatus(getMac());
    }

    /** Whether its A7 frames are encrypted. */
    public void setA7Encryption(boolean encryption) {
        mA7Encryption = encryption;
    }

    public boolean isA7Encryption() {
        return mA7Encryption;
    }

    public void disconnect() {
        mGatt.disconnect();
    }

    public String getMac() {
        return mGatt.getDevice().getAddress();
    }

    public void setOnBleOtherDataListener(OnBleOtherDataListener listener) {
        mOnBleOtherDataListener = listener;
    }

    /** Turns on the notifications of UUID_NOTIFY_AILINK; false if the device lacks it. */
    public boolean enableNotify() {
        BluetoothGattService service = mGatt.getService(BleConfig.UUID_SERVER_AILINK);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BleConfig.UUID_NOTIFY_AILINK);
        if (notify == null || !mGatt.setCharacteristicNotification(notify, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = notify.getDescriptor(BleConfig.UUID_NOTIFY_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
        return true;
    }

    /** A notification of the device. */
    public void onNotify(byte[] data) {
        if (mOnBleOtherDataListener != null) {
            mOnBleOtherDataListener.onNotifyOtherData(data);
        }
    }

    /** Writes the bean's bytes; false if the device lacks that characteristic or refuses the write. */
    public boolean sendData(SendDataBean bean) {
        BluetoothGattService service = mGatt.getService(bean.getUuidService());
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(bean.getUuid());
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(bean.getHex());
        return mGatt.writeCharacteristic(characteristic);
    }
}
