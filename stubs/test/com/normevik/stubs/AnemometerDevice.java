// Stand-in for an anemometer (a BLE peripheral, not part of this program), played through Robolectric's Bluetooth
// shadows: it advertises to the running scans, accepts the app's GATT connection with the data service, sends
// readings as the 32-byte frames the module decodes (in two notifications) and keeps what the app wrote.
package com.normevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.normevik.bluetoothlib.config.BleConfig;

import java.util.Arrays;
import java.util.List;

public class AnemometerDevice {
    public final String mac;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private final BluetoothGattService service = new BluetoothGattService(BleConfig.UUID_SERVER_AILINK,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleConfig.UUID_NOTIFY_AILINK,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleConfig.UUID_WRITE_AILINK,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);

    public AnemometerDevice(String mac) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("Anemometer");
        notify.addDescriptor(new BluetoothGattDescriptor(BleConfig.UUID_NOTIFY_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
    }

    /** Switched on: shows up in the scans that start from now on. */
    public void advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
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

    /**
     * Sends one reading, raw as the device measures it (humidity and dew point in tenths, temperature and wind
     * chill in hundredths of a degree, wind in hundredths of m/s, pressure in hundredths of inHg), with the
     * unit flags byte.
     */
    public void send(int humidity, int dewTemp, int chill, int altitude, int temp, int wind, int windLevel, int pressure,
                     int unitFlags) {
        byte[] frame = new byte[32];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x01;
        put(frame, 2, 3, humidity);
        put(frame, 5, 3, dewTemp);
        put(frame, 8, 3, chill);
        put(frame, 11, 3, altitude);
        put(frame, 18, 2, temp);
        put(frame, 20, 3, wind);
        frame[23] = (byte) windLevel;
        put(frame, 24, 2, pressure);
        frame[26] = (byte) unitFlags;
        notify(Arrays.copyOfRange(frame, 0, 20));
        notify(Arrays.copyOfRange(frame, 20, 32));
    }

    private static void put(byte[] frame, int offset, int size, int value) {
        for (int i = 0; i < size; i++) frame[offset + i] = (byte) (value >> (8 * i));
    }

    private void notify(byte[] packet) {
        notify.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, packet);
    }

    /** The bytes the app wrote last, null if none. */
    public byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }
}
