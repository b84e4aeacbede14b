/*
 * Sends a GET for giftable products. On Volley's worker thread, parseNetworkResponse maps the
 * "items" array to Product objects and passes the list to the listener. A JSON or mapping failure
 * reaches the error listener as a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Product;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products that can be sent to a friend as a present. Unlike its siblings it takes the Context
 * last.
 */
public class SharedItemsRequest extends PrettyBaseRequest<List<Product>> {

    public SharedItemsRequest(Response.Listener<List<Product>> responseListener,
                              Response.ErrorListener errorListener, Context context) {
        // The arguments are reordered here to match the base constructor.
        super(context, Method.GET, Constants.SHARED_ITEMS_URL, responseListener, errorListener);
    }

    @Override
    protected Response<List<Product>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data));
            // LoganSquare throws IOException when an entry does not fit Product; it is caught
            // below.
            List<Product> items = LoganSquare.parseList(json.optJSONArray("items").toString(), Product.class);
            // The null cache entry means Volley keeps no cached copy.
            return Response.success(items, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
