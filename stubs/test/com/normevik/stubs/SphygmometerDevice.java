// Stand-in for a blood-pressure monitor (a BLE peripheral, not part of this program), played as BlePeripheral says:
// it advertises its service UUID and sends the frames SphyDevice decodes (0xA5, kind, big-endian data).
package com.normevik.stubs;

public class SphygmometerDevice extends BlePeripheral {
    private static final byte HEAD = (byte) 0xA5;

    public SphygmometerDevice(String mac) {
        super(mac, "Blood pressure monitor");
    }

    /** The complete list of 128-bit service UUIDs: 6e40fff0-b5a3-f393-e0a9-e50e24dcca9e, least significant byte first. */
    @Override
    protected byte[] advertisement() {
        return new byte[]{17, 0x07, (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e, (byte) 0xe5, (byte) 0xa9, (byte) 0xe0,
                (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, (byte) 0xf0, (byte) 0xff, 0x40, 0x6e};
    }

    /** The cuff pressure while measuring, in unit (0 mmHg, 1 kPa) with decimal decimals. */
    public void pressure(int unit, int decimal, int pressure, int pulse) {
        notify(new byte[]{HEAD, 1, (byte) unit, (byte) decimal, (byte) (pressure >> 8), (byte) pressure, (byte) pulse});
    }

    public void result(int unit, int decimal, int sys, int dia, int pulse) {
        notify(new byte[]{HEAD, 2, (byte) unit, (byte) decimal, (byte) (sys >> 8), (byte) sys, (byte) (dia >> 8), (byte) dia,
                (byte) pulse});
    }

    public void error(int code) {
        notify(new byte[]{HEAD, 3, (byte) code});
    }

    /** A command: 1 the measurement was left on the device. */
    public void command(int cmd) {
        notify(new byte[]{HEAD, 4, (byte) cmd});
    }
}
