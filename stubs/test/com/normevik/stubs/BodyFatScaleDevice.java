// Stand-in for a body fat scale (a BLE peripheral, not part of this program), played as BlePeripheral says: it
// advertises, as the scale screens' scan looks for it.
package com.normevik.stubs;

public class BodyFatScaleDevice extends BlePeripheral {

    public BodyFatScaleDevice(String mac) {
        super(mac, "Body fat scale");
    }
}
