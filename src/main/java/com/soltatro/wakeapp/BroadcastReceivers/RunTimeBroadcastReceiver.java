/*
 * Turns three broadcasts into alarms while MainActivity is attached: an internet failure reported
 * after GeofenceReceiver's countdown, a reached destination, and a provider change that leaves GPS
 * off. Each handled case plays the alarm, shows the matching dialog through the communicator, asks
 * for geofence removal and clears the GPSTracking preference.
 */
package com.soltatro.wakeapp.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;

public class RunTimeBroadcastReceiver extends BroadcastReceiver {
    private InterActivityCommunicator interActivityCommunicator;
    public static final String ACTION_RING_INTERNET_CONNECTION_FAILED = "ACTION_RING_INTERNET_CONNECTION_FAILED";
    /**
     * Holds the system's provider-change action, which fires on any location provider change, so
     * onReceive also checks that GPS is actually off.
     */
    public static final String ACTION_RING_GPS_PROVIDER_DISABLED = "android.location.PROVIDERS_CHANGED";
    public static final String ACTION_RING_DESTINATION_REACHED = "ACTION_RING_DESTINATION_REACHED";

    /**
     * Guards against repeat alarms; the GPS branch leaves it true, and setIntentReceived is the
     * only shown way to clear it.
     */
    private boolean hasIntentReceived = false;

    public RunTimeBroadcastReceiver(MainActivity mainActivity) {
        interActivityCommunicator = mainActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Internet failures ring only while tracking is still on, so a report that arrives after
        // tracking stopped is dropped.
        if(intent.getAction().equals(ACTION_RING_INTERNET_CONNECTION_FAILED)
                && interActivityCommunicator !=null &&
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getBoolean("GPSTracking",false)){
            if(!hasIntentReceived) {
                hasIntentReceived = true;
                interActivityCommunicator.playAlarm();
                interActivityCommunicator.showInternetConnectionFailedFragment();
                interActivityCommunicator.sendRemoveGeofencesIntent();
                // commit writes synchronously, so GeofenceReceiver and later broadcasts read
                // tracking as off straight away.
                context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE).edit().putBoolean("GPSTracking", false).commit();
                // Reset within the same call, so this flag does not block the next broadcast in
                // this branch.
                hasIntentReceived = false;
            }
        }else if(intent.getAction().equals(ACTION_RING_DESTINATION_REACHED)
                && interActivityCommunicator !=null){
            if(!hasIntentReceived) {
                hasIntentReceived = true;
                interActivityCommunicator.playAlarm();
                interActivityCommunicator.showDestinationReachedFragment();
                interActivityCommunicator.sendRemoveGeofencesIntent();
                context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE).edit().putBoolean("GPSTracking", false).commit();
                hasIntentReceived = false;
            }
        }else if(intent.getAction().equals(ACTION_RING_GPS_PROVIDER_DISABLED)
                && interActivityCommunicator !=null &&
                !isGPSEnabled(context)
                && context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getBoolean("GPSTracking",false)
                && !hasIntentReceived){
            hasIntentReceived = true;
            interActivityCommunicator.playAlarm();
            interActivityCommunicator.showGPSProviderFailureFragment();
            interActivityCommunicator.sendRemoveGeofencesIntent();
            // Unlike the other branches, the flag stays true here, so further provider changes are
            // ignored until setIntentReceived(false).
            context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).edit().putBoolean("GPSTracking",false).commit();
        }
    }

    private boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setIntentReceived(boolean hasReceived){
        this.hasIntentReceived = hasReceived;
    }
}
