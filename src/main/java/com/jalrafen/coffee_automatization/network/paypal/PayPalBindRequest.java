/*
 * POSTs an inherited client id and a PayPal auth code to the bind URL. The success listener hands
 * the parsed JSON to the callback with the flag true. The error listener first reports to the
 * callback and then shows a toast with the server's "description" text, or a generic
 * internet-failure message when none can be read.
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

public class PayPalBindRequest extends PrettyBaseRequest<JSONObject> {

    private String authCode;
    /**
     * The listeners are created inside the super(...) call, before an instance field could be
     * reached, so they answer the constructor's mCallback; each request keeps its own.
     */
    private PayPalCallback callback;

    public PayPalBindRequest(final Context mContext, final PayPalCallback mCallback, String authCode) {
        super(mContext, Method.POST, Constants.BIND_PAYPAL_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag true marks a bind; PayPalUnbindRequest passes false to the same
                        // callback methods.
                        mCallback.successResponse(true, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback is told first, so the toast comes after the caller's own handling.
                mCallback.errorResponse(true, error);
                JSONObject obj;
                try {
                    // With no network response (no connection, or a ParseError from
                    // parseNetworkResponse) networkResponse is null. The resulting exception, like
                    // a non-JSON body, lands in the catch and shows the generic message.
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
        this.authCode = authCode;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // CLIENT_ID_VALUE is not declared here, so it comes from the PrettyBaseRequest hierarchy.
        params.put("client_id", CLIENT_ID_VALUE);
        params.put("auth_code", authCode);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(
                    new String(response.data));
            // A body that is not a JSON object becomes a ParseError, which reaches the error
            // listener without a networkResponse.
            return Response.success(jsonString,
                    null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
