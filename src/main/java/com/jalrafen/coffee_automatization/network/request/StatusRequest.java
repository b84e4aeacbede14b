/*
 * Sends a GET for one order's status and turns the body into a JSONObject on Volley's worker
 * thread. The success listener reads the whole order history from OrdersHistoryDataBase and finds
 * the entry with the same order id. It sets the status and, when present, the delivery time, then
 * writes the time and the status back. Replies without "status", and orders not found in the
 * history, change nothing. Errors are only logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the status of an order just placed and writes it into the local history, the way an
 * order-status push does. Failures are only logged.
 */
public class StatusRequest extends PrettyBaseRequest<JSONObject> {

    public StatusRequest(final Context mContext, final String orderId) {
        // Uri.encode keeps an id containing '&' or '=' inside the single order_id parameter.
        super(mContext, Method.GET, Constants.ORDER_STATUS_URL + "?order_id=" + Uri.encode(orderId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Checked first so that optInt's fallback of 0 is never written as a
                        // status.
                        if (!response.has("status")) {
                            return;
                        }
                        // Only an order already in the history is updated.
                        for (OrderHistory history : OrdersHistoryDataBase.readHistoryFromDataBase(mContext)) {
                            if (orderId.equals(history.getOrderID())) {
                                // optInt also converts a numeric string, so "3" becomes status 3.
                                history.setStatus(response.optInt("status"));
                                String time = response.optString("delivery_time");
                                // A missing or empty delivery_time keeps the stored time and skips
                                // the time write.
                                if (!TextUtils.isEmpty(time)) {
                                    try {
                                        // SimpleDateFormat reads the text in the device's default
                                        // time zone, and getTime gives milliseconds since the
                                        // epoch.
                                        history.setDeliveryTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
                                        OrdersHistoryDataBase.updateTimeHistoryDataBase(history, mContext);
                                    } catch (ParseException e) {
                                        // An unparsable time only skips the time write; the status
                                        // is still saved below.
                                        e.printStackTrace();
                                    }
                                }
                                // The status is written after the time, and even when there is no
                                // time to write.
                                OrdersHistoryDataBase.updateStatusHistoryDataBase(history, mContext);
                                // Only the first entry with this id is updated.
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Helper.logError("STATUS", "order status: " + error.toString());
                    }
                });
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
