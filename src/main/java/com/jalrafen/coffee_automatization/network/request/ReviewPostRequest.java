/*
 * Holds the order id, both ratings and the comment in fields. Volley reads them through getParams
 * when it builds the form body. parseNetworkResponse ignores the body and decides by status code,
 * and the listener then receives null.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the user's review of an order: two ratings and a comment.
 */
public class ReviewPostRequest extends PrettyBaseRequest<Void> {

    /**
     * Set once in the constructor and read only in getParams.
     */
    private String orderId;
    private float foodRating;
    private float serviceRating;
    private String comment;

    public ReviewPostRequest(Context context, String orderId, float foodRating, float serviceRating, String comment,
                             Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.REVIEW_URL, responseListener, errorListener);
        this.orderId = orderId;
        this.foodRating = foodRating;
        this.serviceRating = serviceRating;
        this.comment = comment;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        // String.valueOf on a float gives a decimal point, so a rating of 4 is sent as "4.0".
        params.put("food", String.valueOf(foodRating));
        params.put("service", String.valueOf(serviceRating));
        // The comment extra may be missing, and Volley rejects null params.
        params.put("comment", comment == null ? "" : comment);
        return params;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // As in ErrorReportRequest: the body is ignored and only status 200 counts as success.
        if (response.statusCode == 200)
            return Response.success(null, null);
        else
            return Response.error(new VolleyError(response));
    }
}
