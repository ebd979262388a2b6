/*
 * Stand-in for Google Play services (not on these machines), written for this app: geofencing. It watches the
 * GPS fixes of Android's LocationManager and, when a fix enters or leaves a geofence's circle,
 * sends the geofences' PendingIntent with the transition and the request ids in its intent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";
    private static final int STATUS_SUCCESS = 0;

    private final List<Watch> watches = new ArrayList<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) throws SecurityException {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Watch watch = new Watch(context, locationManager, request, pendingIntent);
        watches.add(watch);
        // Only GPS fixes drive the geofences in this stub, whereas Play services draws on its own
        // combined location sources.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, watch, Looper.getMainLooper());
        Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (known != null)
            watch.onLocationChanged(known);
        return new PendingResult<>(new Status(STATUS_SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Iterator<Watch> iterator = watches.iterator(); iterator.hasNext(); ) {
            Watch watch = iterator.next();
            if (watch.pendingIntent.equals(pendingIntent)) {
                watch.locationManager.removeUpdates(watch);
                iterator.remove();
            }
        }
        return new PendingResult<>(new Status(STATUS_SUCCESS));
    }

    private static class Watch implements LocationListener {
        private final Context context;
        private final LocationManager locationManager;
        private final GeofencingRequest request;
        private final PendingIntent pendingIntent;
        /** Whether the last fix lay inside each geofence; null before the first fix. */
        private final Boolean[] inside;

        Watch(Context context, LocationManager locationManager, GeofencingRequest request, PendingIntent pendingIntent) {
            this.context = context;
            this.locationManager = locationManager;
            this.request = request;
            this.pendingIntent = pendingIntent;
            inside = new Boolean[request.geofences.size()];
        }

        @Override
        public void onLocationChanged(Location location) {
            // Dwell is not handled in this stub, unlike Play services, which sends
            // GEOFENCE_TRANSITION_DWELL after the loitering delay.
            boolean initialEnter = (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
            ArrayList<String> entered = new ArrayList<>(), exited = new ArrayList<>();
            for (int i = 0; i < inside.length; i++) {
                Geofence geofence = request.geofences.get(i);
                boolean isInside = geofence.contains(location);
                if (isInside && (inside[i] == null ? initialEnter : !inside[i])
                        && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0)
                    entered.add(geofence.requestId);
                else if (!isInside && Boolean.TRUE.equals(inside[i])
                        && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0)
                    exited.add(geofence.requestId);
                inside[i] = isInside;
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        private void send(int transition, ArrayList<String> requestIds) {
            if (requestIds.isEmpty())
                return;
            Intent intent = new Intent()
                    .putExtra(EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds);
            try {
                pendingIntent.send(context, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                // The app cancelled its PendingIntent: there is nobody left to tell.
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Turning GPS off changes nothing in this stub, whereas Play services removes the
         * geofences and sends the PendingIntent an error when location is turned off.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
