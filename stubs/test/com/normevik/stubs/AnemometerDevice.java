// Stand-in for an anemometer (a BLE peripheral, not part of this program), played as BlePeripheral says: it sends
// readings as the 32-byte frames the module decodes (in two notifications) and keeps what the app wrote.
package com.normevik.stubs;

import java.util.Arrays;

public class AnemometerDevice extends BlePeripheral {

    public AnemometerDevice(String mac) {
        super(mac, "Anemometer");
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
}
