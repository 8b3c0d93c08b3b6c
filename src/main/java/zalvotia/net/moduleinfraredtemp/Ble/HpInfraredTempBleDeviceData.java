package zalvotia.net.moduleinfraredtemp.Ble;

import com.normevik.bluetoothlib.device.BaseBleDeviceData;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener;

import zalvotia.net.moduleinfraredtemp.Fragment.InfraredSetBleResultCallBack;

/**
 * The connected thermometer (null until one is). Its frames are 0xAB, kind, data; values big-endian:
 * - 0x01 status: flags (bit 0 hold, 1 °F, 2 laser, 3 backlight, 4 low battery, 5 high alarm, 6 low alarm,
 *   7 flashlight), mode, flags (bit 0 main shown, 1 main negative, 2 main in tenths, 3 sub shown, 4 sub negative,
 *   5 sub in tenths), main (2 bytes), sub (2 bytes), emissivity (hundredths), auto shutdown (minutes)
 * - 0x02 status: hold, dew point sign, tenths and value (2 bytes), humidity, ambient sign, tenths and value (2 bytes)
 * - 0x03 parameters: emissivity, shutdown, high alarm sign and unit, low alarm sign and unit, high (2 bytes),
 *   low (2 bytes)
 * - 0x04 a setting's result: the command, 0 done
 */
public class HpInfraredTempBleDeviceData extends BaseBleDeviceData implements OnBleOtherDataListener {
    private static HpInfraredTempBleDeviceData sInstance;
    private BleUICallback mBleUICallback;
    private InfraredSetBleResultCallBack mResultCallBack;

    private HpInfraredTempBleDeviceData(BleDevice bleDevice) {
        super(bleDevice);
        bleDevice.setOnBleOtherDataListener(this);
    }

    public static void init(BleDevice bleDevice) {
        sInstance = new HpInfraredTempBleDeviceData(bleDevice);
    }

    public static HpInfraredTempBleDeviceData getInstance() {
        return sInstance;
    }

    public void setBleUICallback(BleUICallback callback) {
        mBleUICallback = callback;
    }

    public void setBleResultCallBack(InfraredSetBleResultCallBack callBack) {
        mResultCallBack = callBack;
    }

    private static int u8(byte[] b, int i) {
        return b[i] & 0xff;
    }

    private static int u16(byte[] b, int i) {
        return u8(b, i) << 8 | u8(b, i + 1);
    }

    private static int bit(int flags, int bit) {
        return flags >> bit & 1;
    }

    @Override
    public void onNotifyOtherData(byte[] b) {
        if (b.length < 3 || u8(b, 0) != 0xAB) {
            return;
        }
        if (b[1] == 1 && b.length >= 11 && mBleUICallback != null) {
            int f = u8(b, 2), m = u8(b, 4);
            mBleUICallback.onDeviceStatus(bit(f, 0), bit(f, 1), bit(f, 2), bit(f, 3), bit(f, 4), bit(f, 5), bit(f, 6),
                    bit(f, 7), u8(b, 3), bit(m, 0), bit(m, 1), bit(m, 2), bit(m, 3), bit(m, 4), bit(m, 5), u16(b, 5),
                    u16(b, 7), u8(b, 9), u8(b, 10));
        } else if (b[1] == 2 && b.length >= 12 && mBleUICallback != null) {
            mBleUICallback.onDeviceStatus1(u8(b, 2), u8(b, 3), u8(b, 4), u16(b, 5), u8(b, 7), u8(b, 8), u8(b, 9), u16(b, 10));
        } else if (b[1] == 3 && b.length >= 12 && mBleUICallback != null) {
            mBleUICallback.onDeviceParameter(u8(b, 2), u8(b, 3), u8(b, 4), u8(b, 5), u8(b, 6), u8(b, 7), u16(b, 8), u16(b, 10));
        } else if (b[1] == 4 && b.length >= 4 && mResultCallBack != null) {
            mResultCallBack.onResult(u8(b, 2), u8(b, 3));
        }
    }

    @Override
    public void onNotifyData(byte[] hex, int type) {
        onNotifyOtherData(hex);
    }
}
