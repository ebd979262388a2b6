package com.soltatro.wakeapp.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered by MainActivity for connectivity changes: while GPS tracking is on, a lost network
 * connection starts a TaskPerformer countdown of the failure tolerance, and its return cancels it.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    private InterActivityCommunicator interActivityCommunicator;

    /**
     * Static, so its value is shared by every instance the system creates, unlike the fields next
     * to it.
     */
    private static boolean hasGPSIntentReceived = false;

    private boolean hasNetworkConnectionFailed = false;

    private Timer timer;

    /**
     * Empty constructor called by android system
     */
    public GeofenceReceiver() {

    }

    /**
     * @param mainActivity Activity that receives the receiver's callbacks.
     */
    public GeofenceReceiver(MainActivity mainActivity) {
        // Only this constructor sets the communicator; instances the system creates keep it null.
        interActivityCommunicator = mainActivity;
   }

    /**
     * Acts only while GPSTracking is true: the first change that leaves no network starts the
     * countdown, one tick a second, and a change that brings the network back cancels it.
     *
     * @param context The application's context.
     * @param intent  The received Intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("GPSTracking", false)){
            return;
        }
        if(!isNetworkAvailable(context)){
            if(!hasNetworkConnectionFailed){
                hasNetworkConnectionFailed = true;
                timer = new Timer();
                timer.schedule(new TaskPerformer(interActivityCommunicator
                        .getGPSProviderFailureToleranceTime() / 1000, context), 1000, 1000);
            }
        }else if(hasNetworkConnectionFailed){
            timer.cancel();
            hasNetworkConnectionFailed = false;
        }
    }

    /**
     * Returns false when there is no active network, as well as when one exists but is not
     * connected.
     */
    private boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork!=null && activeNetwork.isConnected()){
            return true;
        }else {
            return false;
        }
    }

    private boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Counts down one tick per run and acts only when the count reaches exactly zero, so a
     * starting value of 3 fires on the third run.
     */
    class TaskPerformer extends TimerTask {
        private int remainingTime;
        private Context context;

        TaskPerformer(int remainingTime, Context context) {
            this.remainingTime = remainingTime;
            this.context = context;
        }

        @Override
        public void run() {
            remainingTime--;
            // The check is for equality, so a start value of zero or less goes negative and never
            // fires.
            if (remainingTime == 0) {
                // Start the activity if it is flagged as stopped, otherwise broadcast the failure
                if(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                        getBoolean("KEY_ACTIVITY_STATE", false)){
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("ACTION_RING_ALARM_INTERNET_CONNECTION_FAILURE");
                    // NEW_TASK is required because the activity is started from a non-activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    // The broadcast carries no target component and an action string matching
                    // RunTimeBroadcastReceiver's internet-failure action.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_RING_INTERNET_CONNECTION_FAILED");
                    context.sendBroadcast(intent);
                }

            }
        }
    }
}
