/*
 * Sends a POST with the digits of the stored phone, the order and group ids, and the selected
 * payments serialized to a JSON string, then parses the reply into a JSONObject. The payments list
 * is kept by reference, so selections changed after construction still count when getParams runs.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.iikocard.AvailablePayment;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays part of a checked-in order with the bonus programs the guest selected.
 */
public class IikoCardUpdateOrderRequest extends PrettyBaseRequest<JSONObject> {

    private String orderId;
    private String groupId;
    private List<AvailablePayment> payments;

    public IikoCardUpdateOrderRequest(Context context, String orderId, String groupId, List<AvailablePayment> payments,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_UPDATE_ORDER_URL, listener, errorListener);
        this.orderId = orderId;
        this.groupId = groupId;
        // Only the reference is stored; the list is read again each time getParams runs.
        this.payments = payments;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Removes every non-digit, so "+1 (555) 010-20-30" is sent as "15550102030".
        params.put("phone", UserData.getUserPhone(context).replaceAll("\\D+", ""));
        params.put("order_id", orderId);
        params.put("group_id", groupId);
        // "selected" is local to the app, so only the chosen payments go out.
        List<AvailablePayment> selected = new ArrayList<>();
        // payments must not be null, or the loop throws; the selected ones keep their list order,
        // and with none selected an empty list is still serialized.
        for (AvailablePayment payment : payments) {
            if (payment.isSelected()) {
                selected.add(payment);
            }
        }
        try {
            // If serialization throws, the stack trace is printed and the map goes out without a
            // "payments" entry.
            params.put("payments", LoganSquare.serialize(selected, AvailablePayment.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not a JSON object becomes a ParseError for the error listener; the
            // null cache entry keeps Volley from caching the reply.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
