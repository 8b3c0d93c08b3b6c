// Stand-in for an infrared thermometer (a BLE peripheral, not part of this program), played as BlePeripheral says:
// it sends the frames HpInfraredTempBleDeviceData decodes and answers the commands BleDataCmdUtils writes.
package com.normevik.stubs;

public class InfraredThermometerDevice extends BlePeripheral {
    private static final byte HEAD = (byte) 0xAB;
    /** Its settings: emissivity (hundredths), auto shutdown (minutes), alarm limits (whole degrees, °C). */
    public int ems = 95, shutdown = 10, alarmHigh = 40, alarmLow = 5;

    public InfraredThermometerDevice(String mac) {
        super(mac, "Infrared thermometer");
    }

    private static byte[] frame(int kind, int... data) {
        byte[] bytes = new byte[data.length + 2];
        bytes[0] = HEAD;
        bytes[1] = (byte) kind;
        for (int i = 0; i < data.length; i++) bytes[i + 2] = (byte) data[i];
        return bytes;
    }

    /**
     * A reading: flags (bit 0 hold, 1 °F, 2 laser, 3 backlight, 4 low battery, 5 high alarm, 6 low alarm, 7 flashlight),
     * mode, main and secondary temperature in tenths.
     */
    public void status(int flags, int mode, int mainTenths, int subTenths) {
        int main = Math.abs(mainTenths), sub = Math.abs(subTenths);
        int shown = 0b101101 | (mainTenths < 0 ? 0b10 : 0) | (subTenths < 0 ? 0b10000 : 0);
        notify(frame(1, flags, mode, shown, main >> 8, main, sub >> 8, sub, ems, shutdown));
    }

    /** The dew point and ambient temperature in tenths, and humidity (%). */
    public void climate(int dewTenths, int humidity, int envTenths) {
        notify(frame(2, 0, dewTenths < 0 ? 1 : 0, 1, Math.abs(dewTenths) >> 8, Math.abs(dewTenths), humidity,
                envTenths < 0 ? 1 : 0, 1, Math.abs(envTenths) >> 8, Math.abs(envTenths)));
    }

    /** Answers the app's last command: its parameters when asked, the result of a setting. The command's byte. */
    public int answer() {
        byte[] command = written();
        if (command == null || command.length < 2 || command[0] != HEAD) return -1;
        int cmd = command[1] & 0xff;
        if (cmd == 0x82) {
            notify(frame(3, ems, shutdown, alarmHigh < 0 ? 1 : 0, 0, alarmLow < 0 ? 1 : 0, 0, Math.abs(alarmHigh) >> 8,
                    Math.abs(alarmHigh), Math.abs(alarmLow) >> 8, Math.abs(alarmLow)));
        } else if (cmd == 0x83 || cmd == 0x84) {
            if (cmd == 0x83) ems = command[2] & 0xff; else shutdown = command[2] & 0xff;
            notify(frame(4, cmd, 0));
        }
        return cmd;
    }
}
