package com.solretro.modulehsdwatch;

import com.normevik.bluetoothlib.BleBaseActivity;
import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.server.ELinkBleServer;
import com.solretro.modulehsdwatch.service.WatchBleDevice;

/**
 * The watch's BLE screens: bound to the app's BLE service, whose devices they see as watches (mBluetoothService).
 */
public abstract class WatchBleBaseActivity extends BleBaseActivity {
    protected final WatchServer mBluetoothService = new WatchServer();

    /** The app's BLE service, null until bound. */
    protected ELinkBleServer bleServer() {
        return super.mBluetoothService;
    }

    /** The bound service as the watch's screens use it. */
    public class WatchServer {
        /** The watch connected at that MAC, null when none is (or the service isn't bound). */
        public WatchBleDevice getBleDevice(String mac) {
            BleDevice device = bleServer() == null ? null : bleServer().getBleDevice(mac);
            return device == null ? null : WatchBleDevice.getInstance(device);
        }
    }
}
