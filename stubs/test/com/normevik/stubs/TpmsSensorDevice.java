// Stand-in for a TPMS tyre sensor (a BLE peripheral, not part of this program), played as BlePeripheral says: it
// takes no connection and advertises its readings as TpmsScan decodes them (manufacturer data of company 0x0001).
package com.normevik.stubs;

public class TpmsSensorDevice extends BlePeripheral {
    private final int id;
    private int pressureTenths, temperature;

    public TpmsSensorDevice(String mac, int id) {
        super(mac, "TPMS");
        this.id = id;
    }

    /** Measures: the reading advertised from now on (battery 3.0 V, 90 %, no alarm, standing, status 0). */
    public void reading(double kPa, int celsius) {
        pressureTenths = (int) Math.round(kPa * 10);
        temperature = celsius;
        advertise();
    }

    @Override
    protected byte[] advertisement() {
        return new byte[]{15, (byte) 0xFF, 0x01, 0x00, (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) (pressureTenths >> 8),
                (byte) pressureTenths, 30, 90, 0, 0, 0, 0, (byte) temperature};
    }
}
