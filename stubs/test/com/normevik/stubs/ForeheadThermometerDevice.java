// Stand-in for a forehead thermometer (a BLE peripheral, not part of this program), played as BlePeripheral says: it
// keeps the unit the app sets and answers as TempGunDevice decodes it (0xAB 0x81, the result).
package com.normevik.stubs;

public class ForeheadThermometerDevice extends BlePeripheral {

    public ForeheadThermometerDevice(String mac) {
        super(mac, "Forehead thermometer");
    }

    /** The answer to the unit set: 0 set, 1 failed, 2 not supported. */
    public void unitSet(int result) {
        notify(new byte[]{(byte) 0xAB, (byte) 0x81, (byte) result});
    }
}
