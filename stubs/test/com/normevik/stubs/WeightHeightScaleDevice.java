// Stand-in for a weight-height scale (a BLE peripheral, not part of this program), played as BlePeripheral says: it
// advertises, as the scale's scan looks for it.
package com.normevik.stubs;

public class WeightHeightScaleDevice extends BlePeripheral {

    public WeightHeightScaleDevice(String mac) {
        super(mac, "Weight-height scale");
    }
}
