/*
 * POSTs the inherited client id to the unbind URL to detach a PayPal account. Success passes the
 * parsed JSON to the callback with the flag false. On error the callback is told first, then a
 * toast shows the server's "description" or a generic internet-failure message.
 */
package com.jalrafen.coffee_automatization.network.paypal;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalUnbindRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * The listeners are built inside the super(...) call, so they answer the constructor's
     * mCallback; each request keeps its own.
     */
    private PayPalCallback callback;
    public PayPalUnbindRequest(final Context mContext, final PayPalCallback mCallback) {
        super(mContext, Method.POST, Constants.UNBIND_PAYPAL_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag false tells the shared PayPalCallback this was an unbind and
                        // not a bind.
                        mCallback.successResponse(false, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.errorResponse(false, error);
                JSONObject obj;
                try {
                    // A missing networkResponse or a body that is not JSON throws here, and the
                    // catch falls back to the generic message.
                    obj = new JSONObject(new String(error.networkResponse.data));
                    if(obj.has("description"))
                        Helper.toast(mContext, obj.optString("description"));
                    else
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                }
            }
        });
        callback = mCallback;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike binding, no auth code is sent; the client id alone identifies what to unbind.
        params.put("client_id", CLIENT_ID_VALUE);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(
                    new String(response.data));
            // Malformed bodies turn into a ParseError for the error listener; the null cache entry
            // keeps the reply out of Volley's cache.
            return Response.success(jsonString,
                    null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
