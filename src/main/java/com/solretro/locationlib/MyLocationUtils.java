/*
 * init must be called before getInstance, which otherwise returns null. getLocation reads the last
 * known location, trying GPS first and then the network. It then looks up the place on a new
 * thread and passes the country, admin area, locality, sub-locality and coordinates to the
 * listener.
 */
package com.solretro.locationlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The phone's place, from Android's LocationManager (its last known location, GPS else network) and the Geocoder.
 */
public class MyLocationUtils {
    private static MyLocationUtils sInstance;
    private final Context mContext;

    private MyLocationUtils(Context context) {
        // Keeps the application context, so no activity is held by the static instance.
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        // Each call replaces the instance.
        sInstance = new MyLocationUtils(context);
    }

    public static MyLocationUtils getInstance() {
        return sInstance;
    }

    /** Tells the listener the place, on a worker thread (the Geocoder may ask the network); nothing when unknown. */
    @SuppressLint("MissingPermission")
    public void getLocation(OnLocationListener listener) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Returns the last fix the provider has kept, which can be old; no new fix is
            // requested.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return;
        }
        if (location == null) return;
        Location at = location;
        new Thread(() -> {
            try {
                // Asks for at most one address. The lookup blocks, which is why it runs on this
                // new thread.
                List<Address> places = new Geocoder(mContext, Locale.getDefault()).getFromLocation(at.getLatitude(), at.getLongitude(), 1);
                // With no address found, the listener is not called.
                if (places == null || places.isEmpty()) return;
                Address place = places.get(0);
                // Called on the worker thread. Any of the names can be null, and longitude is
                // passed before latitude.
                listener.onLocation(place.getCountryName(), place.getAdminArea(), place.getLocality(), place.getSubLocality(),
                        at.getLongitude(), at.getLatitude());
            } catch (IOException e) {
                // no place for the location
            }
        }).start();
    }
}
