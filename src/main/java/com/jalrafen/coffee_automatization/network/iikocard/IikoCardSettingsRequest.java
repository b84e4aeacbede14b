/*
 * Sends a GET to the settings address and parses the whole reply body into a JSONObject. Its own
 * error listener logs the failure and then calls the success listener with an empty JSONObject, so
 * the caller hears about a failure through the same listener and tells it apart by the missing
 * success key.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the iikoCard settings of the organization (titles, colours, promos). The caller stores
 * them; a failure reaches the listener as a reply without "success", since the caller gives no
 * error listener.
 */
public class IikoCardSettingsRequest extends PrettyBaseRequest<JSONObject> {

    public IikoCardSettingsRequest(Context context, Response.Listener<JSONObject> listener) {
        // The listener parameter is read inside the anonymous error listener, so it must stay
        // effectively final.
        super(context, Method.GET, Constants.IIKO_CARD_SETTINGS_URL, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("IIKOCARD", "settings: " + error.toString());
                // An empty object carries no keys at all, so any check for "success" on it finds
                // nothing.
                listener.onResponse(new JSONObject());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not a JSON object, such as an array, fails here as a ParseError,
            // which the error listener above turns into an empty object.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
