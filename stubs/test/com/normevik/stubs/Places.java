// Stand-in for the phone's geocoder (the system's, not part of this program): a place named for the nearest
// location added (places.put(latitude, address)). A Robolectric shadow; a test that locates the phone runs with
// @Config(shadows = Places.class).
package com.normevik.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@Implements(Geocoder.class)
public class Places {
    /** The places by latitude. */
    public static final TreeMap<Double, Address> places = new TreeMap<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Double below = places.floorKey(latitude), above = places.ceilingKey(latitude);
        Double nearest = below == null ? above : above == null ? below : latitude - below <= above - latitude ? below : above;
        if (nearest != null) found.add(places.get(nearest));
        return found;
    }
}
