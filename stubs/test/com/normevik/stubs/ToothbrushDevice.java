// Stand-in for a toothbrush (a BLE peripheral, not part of this program), played as BlePeripheral says: it
// advertises, as the toothbrush's scan looks for it.
package com.normevik.stubs;

public class ToothbrushDevice extends BlePeripheral {

    public ToothbrushDevice(String mac) {
        super(mac, "Toothbrush");
    }
}
