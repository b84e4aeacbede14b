/*
 * Sends a GET for the gift list and turns the body into a JSONObject on Volley's worker thread.
 * The success listener then takes the "items" array, maps it to Product objects with LoganSquare
 * and saves the list through LoadedData. A reply without the array stores an empty list, replacing
 * any gifts stored before. A LoganSquare failure stores nothing.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the gifts that can be bought with points and stores them in LoadedData. Failures are
 * only logged.
 */
public class GiftsRequest extends PrettyBaseRequest<JSONObject> {

    public GiftsRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.GIFTS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The order screen reads the gifts without a null check, so no gifts are stored
                // as an empty list.
                List<Product> gifts = new ArrayList<>();
                // optJSONArray returns null both when "items" is missing and when its value is not
                // an array, and both cases fall through to the empty list.
                JSONArray items = response.optJSONArray("items");
                try {
                    if (items != null) {
                        gifts = LoganSquare.parseList(items.toString(), Product.class);
                    }
                    // Reached with the empty list when items is null, so an earlier, non-empty
                    // gift list is overwritten.
                    LoadedData.setGifts(mContext, gifts);
                } catch (IOException e) {
                    // setGifts is skipped here, so whatever gifts were stored earlier stay as they
                    // were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("GIFTS", "gifts: " + error.toString());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // A non-JSON body never reaches the listener; it goes to the error listener and is
            // only logged.
            return Response.error(new ParseError(e));
        }
    }
}
