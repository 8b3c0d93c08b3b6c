// Stand-in for a smart lock (a BLE peripheral, not part of this program), played as BlePeripheral says: it reports a
// key being added as LockDevice decodes it (0xA6 0x01, type, key type, user, num, state) and keeps the cancel and
// delete commands the app writes.
package com.normevik.stubs;

public class SmartLockDevice extends BlePeripheral {

    public SmartLockDevice(String mac) {
        super(mac, "Smart lock");
    }

    /** type 0 added, 1 failed, 2 in progress (num 255: change the finger's position; state: the step). */
    public void addingKey(int type, int keyType, int user, int num, int state) {
        notify(new byte[]{(byte) 0xA6, 0x01, (byte) type, (byte) keyType, (byte) user, (byte) num, (byte) state});
    }
}
