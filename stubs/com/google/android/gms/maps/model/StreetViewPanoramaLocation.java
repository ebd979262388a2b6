/*
 * Stand-in for Google Play services (not on these machines), written for this app: where a street view
 * panorama stands.
 */
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
