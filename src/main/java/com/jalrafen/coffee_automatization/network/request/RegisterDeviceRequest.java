/*
 * POSTs the client id, the push token and a device type of "1". Both values are read from UserData
 * when Volley builds the body. parseNetworkResponse only checks that the body is JSON. The success
 * listener does nothing, and the error listener logs both network failures and non-JSON replies.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the device's push token. The reply is ignored and failures are only logged.
 */
public class RegisterDeviceRequest extends PrettyBaseRequest<JSONObject> {

    public RegisterDeviceRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.REGISTER_DEVICE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("DEVICE", "register device: " + error.toString());
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // getParams runs at send time, so the values in UserData then are the ones sent, even if
        // they changed after construction.
        params.put("client_id", UserData.getClientID(context));
        params.put("device_token", UserData.getGcmToken(context));
        // 1 is Android, as in the order's device_type.
        params.put("device_type", "1");
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The parsed object is never read; parsing only decides between the success listener
            // and a ParseError for the error listener.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
