package com.normevik.moduleheightmeter.ble;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.device.SendDataBean;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;
import com.normevik.bluetoothlib.listener.OnSettingUnit;

/**
 * The connected height meter's protocol. Frames start with 0xAA and a command: the app sets the units with 0x01, the
 * height's unit and the weight's; the meter answers 0x81 and the result (0 set, 1 failed, 2 not supported).
 */
public class HeightDevice extends BaseBleDeviceData implements OnBleOtherDataListener {
    private static final byte HEAD = (byte) 0xAA;
    private static HeightDevice sInstance;
    private OnSettingUnit mOnSettingUnit;

    private HeightDevice(BleDevice bleDevice) {
        super(bleDevice);
        bleDevice.setOnBleOtherDataListener(this);
    }

    /** The height meter on that connection. */
    public static HeightDevice getInstance(BleDevice bleDevice) {
        if (sInstance == null || sInstance.mBleDevice != bleDevice) sInstance = new HeightDevice(bleDevice);
        return sInstance;
    }

    public void setOnSettingUnit(OnSettingUnit onSettingUnit) {
        mOnSettingUnit = onSettingUnit;
    }

    public void setUnit(int heightUnit, int weightUnit) {
        sendData(new SendDataBean(new byte[]{HEAD, 0x01, (byte) heightUnit, (byte) weightUnit}, BleConfig.UUID_WRITE_AILINK, 0,
                BleConfig.UUID_SERVER_AILINK));
    }

    @Override
    public void onNotifyOtherData(byte[] data) {
        if (data.length == 3 && data[0] == HEAD && data[1] == (byte) 0x81 && mOnSettingUnit != null) mOnSettingUnit.getUnit(data[2]);
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
    }
}
