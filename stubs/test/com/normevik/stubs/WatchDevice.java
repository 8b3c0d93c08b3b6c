// Stand-in for a watch (a BLE peripheral, not part of this program), played as BlePeripheral says: it keeps what the
// app writes to it (the notifications it forwards, the weather's city) as WatchBleDevice encodes it.
package com.normevik.stubs;

public class WatchDevice extends BlePeripheral {

    public WatchDevice(String mac) {
        super(mac, "Watch");
    }
}
