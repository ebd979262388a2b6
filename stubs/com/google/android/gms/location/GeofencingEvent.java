/*
 * Stand-in for Google Play services (not on these machines), written for this app: reads the transition that
 * GeofencingApi put in the intent it sent.
 */
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {
    private final int transition;

    private GeofencingEvent(int transition) {
        this.transition = transition;
    }

    /**
     * @return null for an intent that GeofencingApi did not send.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(GeofencingApi.EXTRA_TRANSITION))
            return null;
        return new GeofencingEvent(intent.getIntExtra(GeofencingApi.EXTRA_TRANSITION, 0));
    }

    public boolean hasError() {
        // Always false; Play services reports failed events.
        return false;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
