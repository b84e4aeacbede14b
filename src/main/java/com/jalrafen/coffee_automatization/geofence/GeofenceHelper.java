/*
 * Registers and unregisters enter-geofences for the loaded venues through the Play services
 * GeofencingApi, using a client that the caller owns and must have connected. Both operations use
 * one broadcast PendingIntent to GeofenceReceiver, which is what lets the removal find the added
 * fences. Each asynchronous result first updates the geofence-added flag in UserData, then goes to
 * the caller's callback, so the caller already sees the updated flag.
 */
package com.jalrafen.coffee_automatization.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofences of the geo-push module (type 5): a circle around each loaded venue. Entering one
 * reaches GeofenceReceiver, which shows the geo-push notification. The outcome of adding or
 * removing goes to the callback, and the geofence-added flag follows it.
 */
public class GeofenceHelper {
    private static final String TAG = "GeofenceHelper";
    /**
     * Radius of each venue's circle, in metres.
     */
    private static final float GEOFENCE_RADIUS = 200f;

    /**
     * Supplied by the caller; this class never connects or disconnects it.
     */
    private final GoogleApiClient mGoogleApiClient;
    private final Context mContext;
    private final ResultCallback<Status> mCallback;

    public GeofenceHelper(GoogleApiClient googleApiClient, Context context, ResultCallback<Status> callback) {
        mGoogleApiClient = googleApiClient;
        mContext = context;
        mCallback = callback;
    }

    /**
     * Registers one geofence per venue. Without venues there is nothing to watch yet, and nothing
     * is recorded, so the next connection tries again; without the location permission the
     * callback hears of a failure.
     */
    public void addGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (Venue venue : LoadedData.getVenues(mContext)) {
            // Each venue id becomes the request id, which GeofenceReceiver sends to analytics on
            // entry. NEVER_EXPIRE keeps the fence until it is removed.
            geofences.add(new Geofence.Builder()
                    .setRequestId(venue.getId())
                    .setCircularRegion(venue.getLat(), venue.getLon(), GEOFENCE_RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }
        if (geofences.isEmpty()) {
            Helper.logDebug(TAG, "no venues to watch");
            return;
        }
        // Checked after the venue list. An empty list reports nothing, while a missing permission
        // reports an ERROR status and leaves the added flag untouched.
        if (!PermissionManager.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mCallback.onResult(new Status(CommonStatusCodes.ERROR));
            return;
        }
        // INITIAL_TRIGGER_ENTER fires an enter event right away for a venue the device is already
        // inside when the fences are registered.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, request, getGeofencePendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // The flag mirrors the result: true only on success, false after a failed
                        // add.
                        UserData.setGeofenceAdded(mContext, status.isSuccess());
                        mCallback.onResult(status);
                    }
                });
    }

    /**
     * Unregisters every geofence this helper registered.
     */
    public void removeGeofences() {
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // A failed removal leaves the flag as it was, so the fences still count as
                        // added.
                        if (status.isSuccess()) {
                            UserData.setGeofenceAdded(mContext, false);
                        }
                        mCallback.onResult(status);
                    }
                });
    }

    /**
     * The same PendingIntent for adding and removing, so removing finds the added geofences.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(mContext, GeofenceReceiver.class);
        // The same explicit intent and request code 0 give back the same PendingIntent on every
        // call; FLAG_UPDATE_CURRENT keeps it and updates its extras.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
