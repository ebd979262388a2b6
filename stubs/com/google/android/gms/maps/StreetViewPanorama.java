/*
 * Stand-in for Google Play services (not on these machines), written for this app: a street view panorama. No
 * imagery is drawn here: its location is where it was last put, by the app or by the user's
 * navigation (setPosition), and null where there is no panorama.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private LatLng position;
    private boolean userNavigationEnabled;

    public void setUserNavigationEnabled(boolean enabled) {
        // Only stored here; the real panorama obeys it.
        userNavigationEnabled = enabled;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public StreetViewPanoramaLocation getLocation() {
        return position == null ? null : new StreetViewPanoramaLocation(position);
    }
}
