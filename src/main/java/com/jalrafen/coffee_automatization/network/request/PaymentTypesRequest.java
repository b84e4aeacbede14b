/*
 * Fetches the payment methods the server allows and records them as four stored on/off flags. On
 * success every flag is cleared first and then set again for each id in the "payment_types" array.
 * An error only prints the stack trace, so the flags keep their previous values.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypesRequest extends PrettyBaseRequest<JSONObject> {
    private static String PAYMENT_TYPES = "payment_types";
    private static String ID = "id";

    public PaymentTypesRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.PAYMENT_TYPES_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing all flags first turns off any type the server no longer lists.
                PaymentTypesData.setCashFlag(mContext, false);
                PaymentTypesData.setCardFlag(mContext, false);
                PaymentTypesData.setPayPalFlag(mContext, false);
                PaymentTypesData.setCardСourierFlag(mContext, false);
                JSONArray array = response.optJSONArray(PAYMENT_TYPES);
                for (int i = 0; i < array.length(); i++) {
                    // Ids map as 0 cash, 1 card, 4 PayPal, 5 card to courier; other ids are
                    // ignored. optInt returns 0 when an entry has no "id", which would turn the
                    // cash flag on.
                    switch (array.optJSONObject(i).optInt(ID)) {
                        case 0:
                            PaymentTypesData.setCashFlag(mContext, true);
                            break;
                        case 1:
                            PaymentTypesData.setCardFlag(mContext, true);
                            break;
                        case 4:
                            PaymentTypesData.setPayPalFlag(mContext, true);
                            break;
                        case 5:
                            PaymentTypesData.setCardСourierFlag(mContext, true);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    error.printStackTrace();
            }
        });
        // This replaces the application context stored by the base constructor with the context
        // passed in.
        context = mContext;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
