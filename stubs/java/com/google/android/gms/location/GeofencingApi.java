// Stand-in for Google Play services (a host app on the device, not on this machine): hands each geofence on to
// Android's LocationManager as a proximity alert, and passes its transitions to the app's PendingIntent.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {
    private static final String ACTION_PREFIX = "com.google.android.gms.location.GEOFENCE.";

    private static class Registration {
        final PendingIntent target;
        final BroadcastReceiver receiver;
        final PendingIntent alert;

        Registration(PendingIntent target, BroadcastReceiver receiver, PendingIntent alert) {
            this.target = target;
            this.receiver = receiver;
            this.alert = alert;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    @SuppressLint("MissingPermission")
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              final PendingIntent target) {
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (final Geofence geofence : request.getGeofences()) {
            String action = ACTION_PREFIX + geofence.getRequestId();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
                    // Only ENTER or EXIT and the request id go to the app's intent, whereas Play
                    // services also reports DWELL for geofences that ask for it and adds the
                    // triggering location.
                    Intent fillIn = new Intent()
                            .putExtra(GeofencingEvent.EXTRA_TRANSITION, entering
                                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT)
                            .putExtra(GeofencingEvent.EXTRA_REQUEST_ID, geofence.getRequestId());
                    try {
                        target.send(context, 0, fillIn);
                    } catch (PendingIntent.CanceledException ignored) {
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(action));
            PendingIntent alert = PendingIntent.getBroadcast(context, 0, new Intent(action),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            manager.addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius, geofence.expiration, alert);
            registrations.add(new Registration(target, receiver, alert));
        }
        // This always answers success, with no cap on how many geofences are added, whereas Play
        // services can answer GEOFENCE_NOT_AVAILABLE, or GEOFENCE_TOO_MANY_GEOFENCES past 100 per
        // app.
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent target) {
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.target.equals(target)) {
                manager.removeProximityAlert(registration.alert);
                context.unregisterReceiver(registration.receiver);
                it.remove();
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
