package com.normevik.modulelock.ble;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.device.SendDataBean;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;

/**
 * The connected lock's protocol. Frames start with 0xA6 and a command:
 * <ul>
 * <li>the lock's report on a key being added: 0x01, type (0 added, 1 failed, 2 in progress), key type, the user the
 * key is kept under, num (255: change the finger's position) and state (the step, from 1);</li>
 * <li>the app cancels adding: 0x02;</li>
 * <li>the app deletes a user's key: 0x03, key type, user, and 1 to delete all that user's keys, else 0.</li>
 * </ul>
 */
public class LockDevice extends BaseBleDeviceData implements OnBleOtherDataListener {
    private static final byte HEAD = (byte) 0xA6;
    private static LockDevice sInstance;
    private OnAddLockKey mOnAddLockKey;

    public interface OnAddLockKey {
        void addLockKey(int type, int keyType, int keyData, int num, int state);
    }

    private LockDevice(BleDevice bleDevice) {
        super(bleDevice);
        bleDevice.setOnBleOtherDataListener(this);
    }

    /** The lock just connected. */
    public static LockDevice getInstance(BleDevice bleDevice) {
        sInstance = new LockDevice(bleDevice);
        return sInstance;
    }

    /** The connected lock, null when none is. */
    public static LockDevice getInstance() {
        return sInstance;
    }

    /** The lock is no longer connected. */
    public static void clear() {
        sInstance = null;
    }

    public void setOnAddLockKey(OnAddLockKey onAddLockKey) {
        mOnAddLockKey = onAddLockKey;
    }

    public void setLockCancelUser() {
        send(new byte[]{HEAD, 0x02});
    }

    public void setLockDeleteUser(int keyType, int userId, boolean all) {
        send(new byte[]{HEAD, 0x03, (byte) keyType, (byte) userId, (byte) (all ? 1 : 0)});
    }

    private void send(byte[] frame) {
        sendData(new SendDataBean(frame, BleConfig.UUID_WRITE_AILINK, 0, BleConfig.UUID_SERVER_AILINK));
    }

    @Override
    public void onNotifyOtherData(byte[] data) {
        if (data.length == 7 && data[0] == HEAD && data[1] == 0x01 && mOnAddLockKey != null) {
            mOnAddLockKey.addLockKey(data[2], data[3], data[4] & 0xff, data[5] & 0xff, data[6] & 0xff);
        }
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
    }
}
