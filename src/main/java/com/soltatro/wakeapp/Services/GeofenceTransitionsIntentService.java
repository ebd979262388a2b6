package com.soltatro.wakeapp.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * IntentService that handles geofence transition events
 */
public class GeofenceTransitionsIntentService extends IntentService {

    // A reference to the mainactivity
    MainActivity mainActivity;
    // Set while the destination broadcast is being sent
    private boolean isIntentReceived = false;

    public GeofenceTransitionsIntentService() {
        super(null);
    }

    /**
     * Only this constructor sets mainActivity; the system uses the no-argument one, leaving it
     * null.
     */
    public GeofenceTransitionsIntentService(String name, Context context) {
        super(name);
        mainActivity = (MainActivity)context;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events with errors are dropped silently; only enter transitions are acted on below,
        // exits are ignored.
        if(geofencingEvent == null || geofencingEvent.hasError()){
            return ;
        }
        // Finds the transition that caused the intent
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER){
            // Read from the preferences file named after the package, the same name the activity
            // must use to store KEY_ACTIVITY_STATE.
            SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            /* If the stored activity state is set, MainActivity is started to ring the alarm */
            if(sp.getBoolean("KEY_ACTIVITY_STATE", false)){
                Intent intent2 = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service context.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("ring_alarm");
                startActivity(intent2);

            }else if(!isIntentReceived){
                isIntentReceived = true;
                // Broadcast a message to the receiver indicating that the user has reached the destination site
                Intent intent2 = new Intent();
                intent2.setAction("ACTION_RING_DESTINATION_REACHED");
                sendBroadcast(intent2);
                isIntentReceived = false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
