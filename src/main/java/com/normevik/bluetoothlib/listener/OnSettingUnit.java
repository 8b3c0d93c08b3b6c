package com.normevik.bluetoothlib.listener;

/**
 * A device's answer to a unit set: 0 set, 1 failed, else not supported.
 */
public interface OnSettingUnit {
    void getUnit(byte unit);
}
