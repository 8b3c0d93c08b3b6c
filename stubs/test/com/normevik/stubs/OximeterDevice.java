// Stand-in for an oximeter (a BLE peripheral, not part of this program), played as BlePeripheral says: it sends
// the A7 frames BleBloodOxygenDeviceData decodes, their data encrypted unless told otherwise.
package com.normevik.stubs;

public class OximeterDevice extends BlePeripheral {
    private static final byte HEAD = (byte) 0xA7;
    /** Whether the data bytes are encrypted (XOR 0xA7), as the app expects of all but vid 18 devices. */
    public boolean encrypted = true;

    public OximeterDevice(String mac) {
        super(mac, "Oximeter");
    }

    private void frame(int cmd, int... data) {
        byte[] bytes = new byte[data.length + 2];
        bytes[0] = HEAD;
        bytes[1] = (byte) cmd;
        for (int i = 0; i < data.length; i++) bytes[i + 2] = (byte) (data[i] ^ (encrypted ? 0xA7 : 0));
        notify(bytes);
    }

    /** A reading: PI and RR in tenths, the pleth point 0 to 1000; wear 0: no finger. */
    public void reading(int status, int spo2, int pr, int piTenths, int battery, int rrTenths, int py, int pyTrough, int wear) {
        frame(1, status, spo2, pr, piTenths >> 8, piTenths, battery, rrTenths >> 8, rrTenths, py >> 8, py, pyTrough >> 8, pyTrough, wear);
    }

    public void setResult(int result) {
        frame(2, result);
    }

    public void error(int code) {
        frame(3, code);
    }

    public void version(String version) {
        int[] data = new int[version.length()];
        for (int i = 0; i < data.length; i++) data[i] = version.charAt(i);
        frame(4, data);
    }
}
