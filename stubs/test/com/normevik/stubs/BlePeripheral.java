// Stand-in for a BLE device (a peripheral, not part of this program), played through Robolectric's Bluetooth
// shadows: it advertises to the running scans, accepts the app's GATT connection with the devices' data service
// (BleConfig), sends notifications and keeps what the app wrote. Each device's stand-in speaks its frames on it.
package com.normevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.normevik.bluetoothlib.config.BleConfig;

import java.util.List;

public abstract class BlePeripheral {
    public final String mac;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private final BluetoothGattService service = new BluetoothGattService(BleConfig.UUID_SERVER_AILINK,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleConfig.UUID_NOTIFY_AILINK,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleConfig.UUID_WRITE_AILINK,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);

    protected BlePeripheral(String mac, String name) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(BleConfig.UUID_NOTIFY_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
    }

    /** What the device advertises (length, type, data structures), null for nothing. */
    protected byte[] advertisement() {
        return null;
    }

    /** Switched on: shows up in the scans, those running and those to come. */
    public void advertise() {
        byte[] record = advertisement();
        ScanResult result = new ScanResult(device, record == null ? null : ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (android.bluetooth.le.ScanCallback scan : scanner.getScanCallbacks()) scan.onScanResult(0, result);
    }

    /** Whether the app has asked for a connection. */
    public boolean connectionAsked() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return !gatts.isEmpty() && gatts.get(gatts.size() - 1) != gatt;
    }

    /** Accepts the app's latest connection: connected, with the data service to discover. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(mac);
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    protected void notify(byte[] packet) {
        notify.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, packet);
    }

    /** The bytes the app wrote last, null if none. */
    public byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }
}
