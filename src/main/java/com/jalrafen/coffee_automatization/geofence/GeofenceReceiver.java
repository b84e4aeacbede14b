/*
 * Handles the broadcasts the geofencing service sends through GeofenceHelper's PendingIntent.
 * onReceive drops errors and non-enter transitions. It then checks and sets the geo-pushed flag in
 * UserData before posting, so entering a second venue later posts nothing. Finally it logs an
 * analytics event with the id of the first triggering venue.
 */
package com.jalrafen.coffee_automatization.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Receives the transitions of the geofences GeofenceHelper registers. Entering a venue's circle
 * shows the geo-push notification, once per registration of the geofences (MainActivity clears
 * the geo-pushed flag when it adds them); tapping it opens MainActivity with "geo_push".
 */
public class GeofenceReceiver extends BroadcastReceiver {
    private static final String TAG = "GeofenceReceiver";
    /**
     * Used as both the notification id and the PendingIntent request code, so a new geo-push
     * replaces one still showing.
     */
    private static final int NOTIFICATION_ID = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            Helper.logError(TAG, "geofence error " + event.getErrorCode());
            return;
        }
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
                || UserData.getGeoPushed(context)) {
            return;
        }
        // Set before showing, so repeated enter events, e.g. from the overlapping circles of two
        // venues, give only one notification.
        UserData.setGeoPushed(context, true);
        showGeoPush(context);
        // Only the first triggering geofence is reported when several fire in one event.
        AnalyticsTracker.sendEvent(context, R.string.geoPushScreen, "geo_push_showed",
                event.getTriggeringGeofences().get(0).getRequestId());
    }

    private void showGeoPush(Context context) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("geo_push", true);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP clears
        // any activities above an existing MainActivity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing pending intent with the
        // same request code.
        PendingIntent resultPIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String text = context.getString(R.string.geo_push_text);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        // The vibrate pattern waits 500 ms, then vibrates for 500 ms; auto-cancel removes the
        // notification once it is tapped.
        nb.setContentIntent(resultPIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.appName))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setVibrate(new long[]{500, 500});
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, nb.build());
    }
}
