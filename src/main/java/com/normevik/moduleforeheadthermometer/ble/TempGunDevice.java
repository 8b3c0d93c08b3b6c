package com.normevik.moduleforeheadthermometer.ble;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.device.SendDataBean;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;
import com.normevik.bluetoothlib.listener.OnSettingUnit;

/**
 * The connected forehead thermometer's protocol. Frames start with 0xAB and a command: the app sets the unit with
 * 0x01 and the unit (0 °C, 1 °F); the thermometer answers 0x81 and the result (0 set, 1 failed, 2 not supported).
 */
public class TempGunDevice extends BaseBleDeviceData implements OnBleOtherDataListener {
    private static final byte HEAD = (byte) 0xAB;
    private static TempGunDevice sInstance;
    private OnSettingUnit mOnSettingUnit;

    private TempGunDevice(BleDevice bleDevice) {
        super(bleDevice);
        bleDevice.setOnBleOtherDataListener(this);
    }

    /** The thermometer on that connection. */
    public static TempGunDevice getInstance(BleDevice bleDevice) {
        if (sInstance == null || sInstance.mBleDevice != bleDevice) sInstance = new TempGunDevice(bleDevice);
        return sInstance;
    }

    public void setOnSettingUnit(OnSettingUnit onSettingUnit) {
        mOnSettingUnit = onSettingUnit;
    }

    public void setUnit(int unit) {
        sendData(new SendDataBean(new byte[]{HEAD, 0x01, (byte) unit}, BleConfig.UUID_WRITE_AILINK, 0, BleConfig.UUID_SERVER_AILINK));
    }

    @Override
    public void onNotifyOtherData(byte[] data) {
        if (data.length == 3 && data[0] == HEAD && data[1] == (byte) 0x81 && mOnSettingUnit != null) mOnSettingUnit.getUnit(data[2]);
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
    }
}
