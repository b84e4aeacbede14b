/*
 * POSTs the client id and e-mail as form parameters. The success listener sets the data-sent flag
 * in UserData, and the error listener only logs. parseNetworkResponse decides between the two: any
 * body that parses as a JSON object counts as success, whatever it contains.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the client's e-mail once: on success the data-sent flag is set, so later starts skip
 * it. Failures are only logged, and the next start tries again.
 */
public class ClientEmailRequest extends PrettyBaseRequest<JSONObject> {

    public ClientEmailRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.CLIENT_EMAIL_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply's fields are never read, so even an error message wrapped in valid
                // JSON sets the flag.
                UserData.setDataSend(mContext, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("EMAIL", "client email: " + error.toString());
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Volley calls getParams when it builds the body, so the id and e-mail are read from
        // UserData at send time, not when the request is created; context is the one kept by the
        // base class.
        params.put("client_id", UserData.getClientID(context));
        params.put("email", UserData.getUserMail(context));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A non-JSON body becomes a ParseError, which goes to the error listener, so the flag
            // stays unset and the next start sends again.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
