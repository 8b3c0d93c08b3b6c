// Stand-in for a broadcast body fat scale (a BLE peripheral, not part of this program), played as BlePeripheral says:
// it sends no frames and takes no connection; its reading is in what it advertises (manufacturer data: the weight in
// tenths of a kilogram, big-endian).
package com.normevik.stubs;

public class BroadcastScaleDevice extends BlePeripheral {
    private int weightTenths;

    public BroadcastScaleDevice(String mac) {
        super(mac, "Broadcast scale");
    }

    /** Weighs: the reading advertised from now on. */
    public void weigh(double kg) {
        weightTenths = (int) Math.round(kg * 10);
        advertise();
    }

    @Override
    protected byte[] advertisement() {
        return new byte[]{5, (byte) 0xFF, 0, 0, (byte) (weightTenths >> 8), (byte) weightTenths};
    }
}
