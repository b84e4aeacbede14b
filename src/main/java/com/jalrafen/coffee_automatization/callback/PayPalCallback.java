/*
 * Both methods carry the bind flag, so one listener can tell a bind reply from an unbind reply,
 * whether it succeeded or failed with a Volley error.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of binding (bind = true) or unbinding a PayPal account.
 */
public interface PayPalCallback {
    void successResponse(boolean bind, JSONObject response);

    void errorResponse(boolean bind, VolleyError error);
}
