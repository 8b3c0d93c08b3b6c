package com.normevik.mbluetoothlib;

/**
 * The same screen base as com.normevik.bluetoothlib.BleBaseActivity, under the name some modules use.
 */
public abstract class BleBaseActivity extends com.normevik.bluetoothlib.BleBaseActivity {
}
