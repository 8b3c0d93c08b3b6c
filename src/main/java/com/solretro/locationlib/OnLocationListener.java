/*
 * Callback receiving one location: its address parts, then longitude and latitude.
 */
package com.solretro.locationlib;

/**
 * Where the phone is.
 */
public interface OnLocationListener {
    void onLocation(String country, String province, String city, String Subdistrict, double longitude, double latitude);
}
