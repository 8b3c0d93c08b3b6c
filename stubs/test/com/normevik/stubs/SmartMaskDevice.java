// Stand-in for a smart mask (a BLE peripheral, not part of this program), played as BlePeripheral says: it sends its
// status, the fan level it set and the filter's reset as SmartMaskDeviceData decodes them (0xA9, command, data), and
// keeps the commands the app writes.
package com.normevik.stubs;

public class SmartMaskDevice extends BlePeripheral {

    public SmartMaskDevice(String mac) {
        super(mac, "Smart mask");
    }

    /** Quality 65535 and battery 255: unknown. */
    public void status(int quality, int fan, int battery, int charging, int life) {
        notify(new byte[]{(byte) 0xA9, 0x01, (byte) (quality >> 8), (byte) quality, (byte) fan, (byte) battery, (byte) charging, 0, 0, 0, 0,
                (byte) life});
    }

    public void fan(int gears) {
        notify(new byte[]{(byte) 0xA9, 0x02, (byte) gears});
    }

    /** 0: the filter is reset. */
    public void filter(int code) {
        notify(new byte[]{(byte) 0xA9, 0x03, (byte) code});
    }
}
