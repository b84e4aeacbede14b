/*
 * Sends a GET for the client's promos. parseNetworkResponse turns the body into a JSONObject on
 * Volley's worker thread. The success listener then saves the text of the "promos" value through
 * PromoData, and the error listener only logs.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the client's promos and keeps their JSON array in PromoData. Failures are only logged.
 */
public class PromoRequest extends PrettyBaseRequest<JSONObject> {

    public PromoRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.PROMO_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives the array's JSON text, or "" when there is none.
                PromoData.setPromos(mContext, response.optString("promos"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("PROMO", "promo: " + error.toString());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A non-JSON body becomes a ParseError: it is logged, and PromoData keeps its earlier
            // value.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
