// Stand-in for Google Play services (a host app on the device, not on this machine): a circular region to watch.
package com.google.android.gms.location;

public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiration;

    private Geofence(String requestId, double latitude, double longitude, float radius, long expiration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiration;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * Defaults to NEVER_EXPIRE; the library's build throws if no expiration was set.
         */
        private long expiration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long expiration) {
            this.expiration = expiration;
            return this;
        }

        /** Android's proximity alerts report both entering and leaving; GeofencingEvent tells them apart. */
        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        /**
         * No checks: unlike the library, a missing request ID, region or transition type still
         * builds.
         */
        public Geofence build() {
            return new Geofence(requestId, latitude, longitude, radius, expiration);
        }
    }
}
