/*
 * Sends a GET for the subscription state and, in its own listener, stores the cups count, the days
 * count and the ownership flag from the reply. Callers pass only a Context and read the results
 * from PromoData and UserData, since no callback reaches them. On an error the failure is logged
 * and nothing is stored, so the earlier values stay.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module 0: the client's subscription (abonement). Stores the cups and days left, which gate the
 * subscription category, and whether the client owns one. Failures are only logged.
 */
public class AbonementInfoRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * mContext is final because both anonymous listeners read it.
     */
    public AbonementInfoRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.ABONEMENT_INFO_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt gives 0 for a missing key, so a reply without "cups" stores 0 cups; the
                // same holds for "days".
                PromoData.setCupsNumber(mContext, response.optInt("cups"));
                PromoData.setDaysNumber(mContext, response.optInt("days"));
                // optBoolean gives false for a missing key, so a reply without has_subscription
                // records that the client has none.
                UserData.setSubscription(mContext, response.optBoolean("has_subscription"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("ABONEMENT", "abonement: " + error.toString());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
