/*
 * Sends a POST to the unbind URL with a card id and parses the reply as JSON. Volley builds the
 * form body from getParams, turns the raw reply into a JSONObject in parseNetworkResponse, and
 * routes the result or any error to the listeners set up in the constructor. Both listeners report
 * to the StripeCallback with false as the first argument, which tells an unbind apart from a bind
 * on the same callback. Errors also toast the server's description, or a generic message when none
 * can be read.
 */
package com.jalrafen.coffee_automatization.network.stripe;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.StripeCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unbind stripe request
 */
public class StripeUnbindRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * The callback passed to this request, which alone receives its unbind result.
     */
    private StripeCallback callback;
    private String cardID;

    public StripeUnbindRequest(final Context mContext, final StripeCallback callback, String cardID) {
        super(mContext, Request.Method.POST, Constants.UNBIND_STRIPE_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.successResponse(false, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback is told first, before any toast and whether or not the body
                        // can be read.
                        callback.errorResponse(false, error);
                        try {
                            // A null networkResponse, a non-JSON body or a missing "error" object
                            // throws inside the try and ends at the generic toast below.
                            JSONObject data = new JSONObject(new String(error.networkResponse.data));
                            if (data.optJSONObject("error").has("description")) {
                                Helper.toast(mContext,
                                        data.optJSONObject("error").optString("description"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    }
                });
        this.callback = callback;
        this.cardID = cardID;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Only the card id is sent; unlike the bind request, no client_id is added here.
        params.put("card_id", cardID);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(new String(response.data));
            // Passing null as the cache entry means Volley stores nothing for this reply.
            return Response.success(jsonString, null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
