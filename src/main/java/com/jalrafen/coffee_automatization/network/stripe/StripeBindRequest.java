/*
 * Sends a POST to the bind URL with a client id and a card token, and parses the reply body as
 * JSON. Volley builds the form body from getParams and passes the raw reply through
 * parseNetworkResponse. A parsed object goes to the success listener, and a ParseError or network
 * failure goes to the error listener. Both listeners report to the StripeCallback with true as the
 * first argument, and on error the server's description, if there is one, is also shown as a
 * toast.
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
 * Bind Stripe request
 */
public class StripeBindRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * The callback passed to this request, which alone receives its bind result.
     */
    private StripeCallback callback;
    private String token;

    public StripeBindRequest(final Context mContext, final StripeCallback callback, String token) {
        super(mContext, Request.Method.POST, Constants.BIND_STRIPE_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // true marks this result as a bind; the unbind request passes false
                        // through the same callback type.
                        callback.successResponse(true, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.errorResponse(true, error);
                        // Any failure in here ends in the catch and falls through to the generic
                        // toast, such as a null networkResponse after a timeout, a body that isn't
                        // JSON, or a reply with no "error" object.
                        try {
                            JSONObject data = new JSONObject(new String(error.networkResponse.data));
                            if (data.optJSONObject("error").has("description")) {
                                Helper.toast(mContext,
                                        data.optJSONObject("error").optString("description"));
                                // Returning skips the generic toast, so the user sees only one
                                // message.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    }
                });
        // The listeners above capture the constructor parameter, not this field.
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", CLIENT_ID_VALUE);
        params.put("token_id", token);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(new String(response.data));
            // A null cache entry keeps Volley from caching the reply.
            return Response.success(jsonString, null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
