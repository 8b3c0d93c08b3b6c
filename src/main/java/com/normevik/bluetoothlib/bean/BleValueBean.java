/*
 * Holds one scan result, its MAC address, advertised name and signal strength. All three are fixed
 * at construction and read through getters.
 */
package com.normevik.bluetoothlib.bean;

/**
 * A device seen while scanning.
 */
public class BleValueBean {
    private final String mac;
    private final String name;
    private final int rssi;

    public BleValueBean(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }
}
