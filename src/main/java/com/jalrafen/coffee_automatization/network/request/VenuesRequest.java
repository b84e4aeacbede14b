/*
 * GET request for the venue list. The position goes into the query string, and LoganSquare parses
 * the reply's "venues" array into Venue objects for the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Venue;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the venues of the company. The position is sent so the server can give each venue its
 * distance; 0.0, 0.0 is sent when no position is known.
 */
public class VenuesRequest extends PrettyBaseRequest<List<Venue>> {

    public VenuesRequest(Context context, double lat, double lon,
                         Response.Listener<List<Venue>> responseListener, Response.ErrorListener errorListener) {
        // Doubles are appended as Java prints them, so 55.75 and 37.61 give
        // "?lat=55.75&lon=37.61". No body is sent.
        super(context, Method.GET, Constants.VENUES_URL + "?lat=" + lat + "&lon=" + lon,
                responseListener, errorListener);
    }

    @Override
    protected Response<List<Venue>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body must carry a "venues" array. Without it the null throws, and Volley hands
            // that to the error listener.
            JSONObject json = new JSONObject(new String(response.data));
            // Only the array is parsed; other keys of the body are ignored.
            List<Venue> venues = LoganSquare.parseList(json.optJSONArray("venues").toString(), Venue.class);
            return Response.success(venues, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Malformed JSON, or venues that do not fit Venue, end here.
            return Response.error(new ParseError(e));
        }
    }
}
