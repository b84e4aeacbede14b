/*
 * Success passes a parsed Validation model; failure passes the VolleyError to a method named for
 * hiding the progress bar.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.model.Validation;

/**
 * Result of an order validation.
 */
public interface ValidateCallback {
    void successResponse(Validation validation);

    void errorHideProgressBar(VolleyError error);
}
