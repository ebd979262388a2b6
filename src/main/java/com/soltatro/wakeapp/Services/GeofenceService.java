package com.soltatro.wakeapp.Services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Registers one geofence from the start intent's coordinates and keeps it registered until the
 * service is destroyed.
 */
@SuppressWarnings("ResourceType")
public class GeofenceService extends Service implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, ResultCallback<Status> {

    // Variables that will be passed to method to tell Google Play services what region
    // to track for the geofence (geofencerequest)
    ArrayList<Geofence> geofences;
    GoogleApiClient apiClient;
    PendingIntent pendingIntent;

    public GeofenceService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }



    @Override
    public void onConnected(@Nullable Bundle bundle) throws SecurityException {
        // Geofences can only be added once the client is connected, so registration is done here
        // rather than in onStartCommand.
        Toast.makeText(getApplicationContext(), "GPS tracking started.", Toast.LENGTH_LONG).show();
        LocationServices.GeofencingApi.addGeofences(apiClient,
                // The GeofencingRequest object indicating which geofences to add and what
                // alerts to send
                getGeofencingRequest(),
                // The PendingIntent that is sent on a geofence transition, see getGeofencePendingIntent()
                getGeofencePendingIntent()
        ).setResultCallback(this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Each start builds a new client and geofence list, after removing the previous client's
     * geofence and disconnecting it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopTracking();

        // Creates an instance of GoogleAPIClient.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The Geofence object
        geofences = new ArrayList<>();
        // With START_STICKY a restart may pass a null intent, which throws here and is also
        // caught.
        try {
            // Missing extras default to latitude 0, longitude 0 and a 300 metre radius; an invalid
            // value makes the builder throw, caught below so the client is never connected and the
            // service stops.
            geofences.add(new Geofence.Builder()
                    .setRequestId("id")
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(intent.getDoubleExtra("Latitude", 0),
                            intent.getDoubleExtra("Longitude", 0),
                            intent.getFloatExtra("Radius", 300.0f))
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());

        /* =====> GPS TRACKING IS STARTED <====== */
            apiClient.connect();
        } catch(RuntimeException e){
            // The geofence could not be created
            stopSelf();
        }

        /*
         *  Restart the service if it has been killed by the system
         */

        return START_STICKY;
    }

    /**
     * Creates a GeofencingRequest object (that is a list of geofences to be monitored
     * @return An object containing a list of geofences
     */
    private GeofencingRequest getGeofencingRequest(){
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        /* Triggers an enter transition if the device is already inside the geofence when it is added */
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);


        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Return a PendingIntent that starts the IntentService that will handle the geofence transitions
     * @return The PendingIntent created
     */
    private PendingIntent getGeofencePendingIntent(){
        // Reuse the PendingIntent if we already have it
        if(pendingIntent != null){
            // pendingIntent is never assigned, so a new PendingIntent is requested each call;
            // FLAG_UPDATE_CURRENT with request code 0 makes the system return the matching
            // existing one, so removal targets the same registration.
            return pendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called with the result of adding or removing the geofences
     * @param status the result status
     */
    @Override
    public void onResult(@NonNull Status status) {
    }

    @Override
    public void onDestroy() {
        stopTracking();
        super.onDestroy();
    }

    /*
     * Stop tracking the user but only if the googleAPIClient is instantiated and connected
     */
    private void stopTracking() {
        if(apiClient != null)
            if(apiClient.isConnected()) {
                LocationServices.GeofencingApi.removeGeofences(apiClient, getGeofencePendingIntent()).setResultCallback(this);
                apiClient.disconnect();
            }
    }
}
