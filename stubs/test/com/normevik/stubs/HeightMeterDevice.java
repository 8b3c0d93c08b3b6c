// Stand-in for a height meter (a BLE peripheral, not part of this program), played as BlePeripheral says: it keeps
// the units the app sets and answers as HeightDevice decodes it (0xAA 0x81, the result).
package com.normevik.stubs;

public class HeightMeterDevice extends BlePeripheral {

    public HeightMeterDevice(String mac) {
        super(mac, "Height meter");
    }

    /** The answer to the units set: 0 set, 1 failed, 2 not supported. */
    public void unitSet(int result) {
        notify(new byte[]{(byte) 0xAA, (byte) 0x81, (byte) result});
    }
}
