/*
 * Sends one address as a POST form field and hands the parsed JSON body to
 * ValidateAddressCallback. Both outcomes end in the callback. A parsed reply goes through as it
 * is, and any Volley failure, parse errors included, becomes a local not-found reply, so a caller
 * only has to handle addressValidated.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a delivery address exists. The answer is {"success": true} or
 * {"success": false, "variants": [address, ...]}.
 */
public class ValidateAddressRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Receives either the server's object or the substitute built in the error listener below.
     */
    public interface ValidateAddressCallback {
        void addressValidated(JSONObject response);
    }

    private String address;

    /**
     * @param address the serialized Street to check
     */
    public ValidateAddressRequest(Context context, final ValidateAddressCallback callback, String address) {
        super(context, Method.POST, Constants.VALIDATE_ADDRESS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.addressValidated(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The callback is the caller's only way to stop loading, so a failure is reported
                // as "not found, no variants".
                JSONObject failed = new JSONObject();
                try {
                    failed.put("success", false);
                    failed.put("variants", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.addressValidated(failed);
            }
        });
        // Kept for getParams, which Volley calls when it builds the body after the request is
        // queued.
        this.address = address;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The whole serialized address goes into this one field.
        params.put("address", address);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset. The null cache entry means
            // Volley keeps no cached copy of the reply.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // A non-JSON body reaches the error listener above and so turns into the not-found
            // reply.
            return Response.error(new ParseError(e));
        }
    }
}
