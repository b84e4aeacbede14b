/*
 * Sends a GET to the autocomplete endpoint with the city and the typed street as query parameters.
 * On Volley's worker thread, parseNetworkResponse reads the "streets" array into Street objects
 * and hands the list to the response listener. A body that is not JSON, or that LoganSquare cannot
 * map, becomes a ParseError for the error listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Street;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streets of a delivery city that match the typed text. Both values are URL-encoded (city names
 * may be Cyrillic).
 */
public class AutoCompleteRequest extends PrettyBaseRequest<List<Street>> {

    public AutoCompleteRequest(Context context, String city, String query,
                               Response.Listener<List<Street>> responseListener, Response.ErrorListener errorListener) {
        // Uri.encode also escapes '&', '=' and spaces, so a typed street such as "A & B" stays
        // inside the street parameter and cannot start a new one.
        super(context, Method.GET, Constants.AUTOCOMPLETE_URL + "?city=" + Uri.encode(city)
                + "&street=" + Uri.encode(query), responseListener, errorListener);
    }

    @Override
    protected Response<List<Street>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the platform default charset.
            JSONObject json = new JSONObject(new String(response.data));
            List<Street> streets = LoganSquare.parseList(json.optJSONArray("streets").toString(), Street.class);
            // A null cache entry means Volley keeps no cached copy, so every keystroke query goes
            // to the server.
            return Response.success(streets, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
