/*
 * The bind flag rides along with both the JSON reply and the Volley error, so one listener can
 * serve card binding and unbinding alike.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of binding (bind = true) or unbinding a Stripe card.
 */
public interface StripeCallback {
    void successResponse(boolean bind, JSONObject response);

    void errorResponse(boolean bind, VolleyError error);
}
