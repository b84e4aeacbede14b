/*
 * Sends a GET for the invitation link and turns the body into a JSONObject on Volley's worker
 * thread. The success listener saves the "url" value through CompanyData, and the error listener
 * only logs. A non-JSON reply is handled like a network failure.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module 2: fetches the client's invitation link and keeps it beside the share title and
 * description. Failures are only logged.
 */
public class ShareGetUrlRequest extends PrettyBaseRequest<JSONObject> {

    public ShareGetUrlRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.SHARE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when "url" is missing, and that "" overwrites any link stored
                // before.
                CompanyData.setShareUrl(mContext, response.optString("url"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("SHARE", "share url: " + error.toString());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A ParseError here only gets logged, so CompanyData keeps the earlier link.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
