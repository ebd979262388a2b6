/*
 * Replaces Geocoder in tests that list it as a shadow, answering reverse lookups from a static
 * table filled by knows(). The table outlives a single test, so tests clear it with forget()
 * before they use it.
 */
package com.soltatro.wakeapp;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Answers the app's Geocoder as a geocoding server would, from the addresses that a test gives it. */
@Implements(Geocoder.class)
public class GeocodingServer {
    private static final Map<LatLng, String[]> addresses = new HashMap<>();

    static void knows(LatLng at, String... lines) {
        addresses.put(at, lines);
    }

    static void forget() {
        addresses.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        // A lookup matches only the exact coordinates given to knows(), since LatLng keys compare
        // by value. An unknown point, or maxResults of zero or less, gives an empty list; a known
        // point gives one Address with its lines in order from index 0.
        String[] lines = addresses.get(new LatLng(latitude, longitude));
        if (lines != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            for (int i = 0; i < lines.length; i++)
                address.setAddressLine(i, lines[i]);
            found.add(address);
        }
        return found;
    }
}
