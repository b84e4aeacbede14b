// Stand-in for Google Play services (a host app on the device, not on this machine): reads the transition that
// GeofencingApi adds to the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.TRANSITION";
    static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.REQUEST_ID";

    private final int transition;
    private final String requestId;

    private GeofencingEvent(int transition, String requestId) {
        this.transition = transition;
        this.requestId = requestId;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), intent.getStringExtra(EXTRA_REQUEST_ID));
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getErrorCode() {
        return hasError() ? 1000 : 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /**
     * This always gives one geofence, built from the request id alone, whereas Play services lists
     * every geofence the transition triggered.
     */
    public List<Geofence> getTriggeringGeofences() {
        return Collections.singletonList(new Geofence.Builder().setRequestId(requestId).build());
    }
}
