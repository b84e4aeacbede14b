/*
 * Keeps the server in step with the Firebase push token. When Firebase refreshes the token, the
 * new value is saved locally, and if the user already has a client id, a device registration
 * request is queued.
 */
package com.jalrafen.coffee_automatization.service;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RegisterDeviceRequest;

/**
 * Firebase service
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Send token to application server
     *
     * @param token Token
     */
    private void sendRegistrationToServer(String token) {
        // The token is stored before the check, so it is kept even when no client id exists yet;
        // RegisterDeviceRequest is built without a token argument.
        UserData.setGcmToken(this, token);
        if (!TextUtils.isEmpty(UserData.getClientID(getApplicationContext()))) {
            VolleyRequestQueue queue = VolleyRequestQueue
                    .getInstance(getApplicationContext());
            // Volley sends the request later; its result is not handled here.
            queue.add(new RegisterDeviceRequest(getApplicationContext()));
        }
    }
}
