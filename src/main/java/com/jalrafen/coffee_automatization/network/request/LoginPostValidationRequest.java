/*
 * POSTs the stored access code and passes the reply's success flag and description to the
 * callback. Both listeners end in callback.loginSuccess, so exactly one call reaches the caller
 * per request. parseNetworkResponse only turns the body into a JSONObject; a body that is not JSON
 * is routed through the error listener and reported as a refusal.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.LoginPostRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module 24: checks the stored access code. The callback always hears back: a refused code or a
 * failed request both report false, and the caller then asks for the code again.
 */
public class LoginPostValidationRequest extends PrettyBaseRequest<JSONObject> {

    public LoginPostValidationRequest(final Context mContext, final LoginPostRequestCallback callback) {
        super(mContext, Method.POST, Constants.LOGIN_VALIDATION_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when "success" is missing, and also accepts the string
                // "true"; optString gives "" for a missing description. So a reply of {} reports
                // (false, "").
                callback.loginSuccess(response.optBoolean("success"), response.optString("description"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The empty description matches a refusal whose reply carried none, so the
                // callback cannot tell a network failure from such a refusal.
                callback.loginSuccess(false, "");
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The code is read from UserData when Volley builds the body, not when the request is
        // constructed.
        params.put("code", UserData.getAuthCode(context));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // The ParseError reaches the error listener and so becomes loginSuccess(false, "").
            return Response.error(new ParseError(e));
        }
    }
}
