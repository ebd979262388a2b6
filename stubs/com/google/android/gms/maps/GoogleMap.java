/*
 * Stand-in for Google Play services (not on these machines), written for this app: the map. No map is drawn
 * here: it keeps the markers, circles, camera and listeners that the app sets. click() and
 * clickMyLocationButton() are the user's taps on the map, which the host would deliver.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) throws SecurityException {
        // Never throws here; Play services throws without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void addMarker(MarkerOptions options) {
        // Returns nothing here, unlike Play services, which returns the added Marker.
        markers.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public void click(LatLng latLng) {
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(latLng);
    }

    /** The my-location button is there only while the my-location layer is enabled. */
    public boolean clickMyLocationButton() {
        return myLocationEnabled && onMyLocationButtonClickListener != null
                && onMyLocationButtonClickListener.onMyLocationButtonClick();
    }
}
