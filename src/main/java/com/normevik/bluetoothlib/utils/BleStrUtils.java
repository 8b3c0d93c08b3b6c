package com.normevik.bluetoothlib.utils;

/**
 * Bytes as text and bits.
 */
public class BleStrUtils {

    /** "A5 01 FF" */
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The 8 bits of b, lowest first: bits[i] = (b >> i) & 1. */
    public static int[] getBits(byte b) {
        int[] bits = new int[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (b >> i) & 1;
        }
        return bits;
    }
}
