/*
 * Stand-in for Google Play services (not on these machines), written for this app: told when a map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
