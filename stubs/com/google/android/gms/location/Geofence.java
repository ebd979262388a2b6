/*
 * Stand-in for Google Play services (not on these machines), written for this app: a circular region to watch.
 */
package com.google.android.gms.location;

import android.location.Location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final int transitionTypes;
    private final double latitude, longitude;
    private final float radius;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        transitionTypes = builder.transitionTypes;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude, longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * This stub ignores the duration, so geofences never expire; Play services drops a
         * geofence once its expiration duration passes.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * @throws IllegalArgumentException for a latitude, longitude or radius out of range.
         */
        public Geofence build() {
            if (requestId == null || transitionTypes == 0)
                throw new IllegalArgumentException("Request id and transition types are required");
            if (!(latitude >= -90 && latitude <= 90) || !(longitude >= -180 && longitude <= 180) || !(radius > 0))
                throw new IllegalArgumentException("Invalid circular region");
            return new Geofence(this);
        }
    }
}
