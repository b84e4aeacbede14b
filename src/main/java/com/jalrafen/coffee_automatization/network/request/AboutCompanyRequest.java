/*
 * Sends a GET for the company information and passes the parsed JSONObject to the caller's
 * listener. A body that is not a JSON object goes to the error listener as a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the company description and settings. The caller reads and stores the fields; this
 * request stores nothing.
 */
public class AboutCompanyRequest extends PrettyBaseRequest<JSONObject> {

    public AboutCompanyRequest(Context context, Response.Listener<JSONObject> responseListener,
                               Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.ABOUT_COMPANY_URL, responseListener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A null cache entry means the reply is never cached.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // The JSONException is wrapped so the error listener receives the cause of the failed
            // parse.
            return Response.error(new ParseError(e));
        }
    }
}
