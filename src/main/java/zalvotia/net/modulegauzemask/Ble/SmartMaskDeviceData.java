package zalvotia.net.modulegauzemask.Ble;

import com.normevik.bluetoothlib.config.BleConfig;
import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.device.SendDataBean;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;

import zalvotia.net.modulegauzemask.Utils.SPMask;

/**
 * The connected mask's protocol. Frames start with 0xA9 and a command. The mask tells: 0x01 its status (air quality,
 * 2 bytes, 65535 unknown; fan level; battery %, 255 unknown; charging; fan reminder; filter time, 2 bytes; info; filter
 * life %), 0x02 the fan level it set, 0x03 the result of replacing the filter (0 done). The app asks: 0x11 the status,
 * 0x12 and a fan level, 0x13 power off, 0x14 the filter replaced. The last quality and life told are kept (SPMask).
 */
public class SmartMaskDeviceData extends BaseBleDeviceData implements OnBleOtherDataListener {
    private static final byte HEAD = (byte) 0xA9;
    private static SmartMaskDeviceData sInstance;
    private onNotifyData mOnNotifyData;
    private onNotifyDataFilter mOnNotifyDataFilter;

    public interface onNotifyData {
        void onStatus(int airQuality, int fanGears, int battery, int batteryCharge, int fanReminder, int filterTime, int info, int lifePercentage);

        void onFan(int fanGears);
    }

    public interface onNotifyDataFilter {
        void onFilter(int code);
    }

    private SmartMaskDeviceData(BleDevice bleDevice) {
        super(bleDevice);
        bleDevice.setOnBleOtherDataListener(this);
    }

    /** The mask just connected. */
    public static SmartMaskDeviceData getInstance(BleDevice bleDevice) {
        sInstance = new SmartMaskDeviceData(bleDevice);
        return sInstance;
    }

    /** The connected mask, null when none is. */
    public static SmartMaskDeviceData getSmartMaskBleConfig() {
        return sInstance;
    }

    public void setOnNotifyData(onNotifyData onNotifyData) {
        mOnNotifyData = onNotifyData;
    }

    public void setOnNotifyDataFilter(onNotifyDataFilter onNotifyDataFilter) {
        mOnNotifyDataFilter = onNotifyDataFilter;
    }

    public void setStatus() {
        send(0x11);
    }

    public void setFanStatus(int gears) {
        send(0x12, gears);
    }

    public void closePower() {
        send(0x13);
    }

    public void setReplaceFilter() {
        send(0x14);
    }

    private void send(int... command) {
        byte[] frame = new byte[command.length + 1];
        frame[0] = HEAD;
        for (int i = 0; i < command.length; i++) frame[i + 1] = (byte) command[i];
        sendData(new SendDataBean(frame, BleConfig.UUID_WRITE_AILINK, 0, BleConfig.UUID_SERVER_AILINK));
    }

    private static int u(byte b) {
        return b & 0xff;
    }

    @Override
    public void onNotifyOtherData(byte[] d) {
        if (d.length < 3 || d[0] != HEAD) return;
        if (d[1] == 0x01 && d.length == 12) {
            int quality = u(d[2]) << 8 | u(d[3]), life = u(d[11]);
            SPMask.getInstance().saveStatus(quality == 65535 ? -1 : quality, life);
            if (mOnNotifyData != null) mOnNotifyData.onStatus(quality, u(d[4]), u(d[5]), u(d[6]), u(d[7]), u(d[8]) << 8 | u(d[9]),
                    u(d[10]), life);
        } else if (d[1] == 0x02 && mOnNotifyData != null) {
            mOnNotifyData.onFan(u(d[2]));
        } else if (d[1] == 0x03 && mOnNotifyDataFilter != null) {
            mOnNotifyDataFilter.onFilter(u(d[2]));
        }
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
    }
}
