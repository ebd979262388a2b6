/*
 * Stand-in for Google Play services (not on these machines), written for this app: a place that the picker
 * returned.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
