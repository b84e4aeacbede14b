/*
 * POSTs the inherited CLIENT_ID_VALUE and the phone number as form parameters.
 * parseNetworkResponse turns the body into a JSONObject and hands it to the listener unchanged, so
 * the caller reads any fields it needs. A non-JSON body goes to the error listener as a
 * ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module 21: asks the server to send an SMS code to the phone. Any JSON reply means the SMS went
 * out; the code itself is checked later.
 */
public class PhoneVerificationRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Kept until Volley calls getParams while building the body.
     */
    private String phone;

    public PhoneVerificationRequest(Context context, String phone,
                                    Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.PHONE_VERIFICATION_URL, responseListener, errorListener);
        this.phone = phone;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Unlike ClientEmailRequest, the id here is the inherited constant, not the one in
        // UserData.
        params.put("client_id", CLIENT_ID_VALUE);
        params.put("phone", phone);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // Only a body that fails to parse counts as a failure here; its content is never
            // checked.
            return Response.error(new ParseError(e));
        }
    }
}
