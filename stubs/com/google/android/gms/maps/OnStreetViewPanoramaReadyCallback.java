/*
 * Stand-in for Google Play services (not on these machines), written for this app: told when a street view
 * panorama is ready.
 */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
