/*
 * Sends a GET with the product id as a query parameter. On Volley's worker thread,
 * parseNetworkResponse maps the "remainders" array to Remainder objects and passes the list to the
 * listener. A body that is not JSON, or that does not fit Remainder, reaches the error listener as
 * a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module 10: how much of one product each venue still has.
 */
public class RemaindersRequest extends PrettyBaseRequest<List<Remainder>> {

    public RemaindersRequest(Context context, String productId,
                             Response.Listener<List<Remainder>> responseListener, Response.ErrorListener errorListener) {
        // Uri.encode keeps an id containing '&' or '=' inside the single item_id parameter.
        super(context, Method.GET, Constants.REMAINDERS_URL + "?item_id=" + Uri.encode(productId),
                responseListener, errorListener);
    }

    @Override
    protected Response<List<Remainder>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data));
            // Each entry is mapped by LoganSquare; a mismatch throws IOException and is caught
            // below.
            List<Remainder> remainders = LoganSquare.parseList(json.optJSONArray("remainders").toString(), Remainder.class);
            // A null cache entry keeps Volley from caching stock levels.
            return Response.success(remainders, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
