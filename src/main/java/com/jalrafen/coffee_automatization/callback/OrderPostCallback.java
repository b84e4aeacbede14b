/*
 * On success the reply arrives as a JSONObject; on failure the listener gets Volley's error
 * object.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of posting an order.
 */
public interface OrderPostCallback {
    void successResponse(JSONObject response);

    void errorResponse(VolleyError error);
}
