/*
 * Sends a GET with the venue id as a query parameter. On Volley's worker thread,
 * parseNetworkResponse maps the whole body to StopListPositions with LoganSquare and delivers it
 * to the listener. A body that does not fit becomes a ParseError for the error listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.StopListPositions;

import java.io.IOException;

/**
 * Fetches the ids of the products a venue cannot sell now. The caller stamps the result with
 * the venue id itself.
 */
public class StopListRequest extends PrettyBaseRequest<StopListPositions> {

    public StopListRequest(Context context, String venueId,
                           Response.Listener<StopListPositions> responseListener, Response.ErrorListener errorListener) {
        // Uri.encode keeps a venue id containing '&' or '=' inside the single venue_id parameter.
        super(context, Method.GET, Constants.STOP_LIST_URL + "?venue_id=" + Uri.encode(venueId),
                responseListener, errorListener);
    }

    @Override
    protected Response<StopListPositions> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body must be a StopListPositions object itself; no wrapper key is read first.
            return Response.success(LoganSquare.parse(new String(response.data), StopListPositions.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            // The listener is never called with a partial result; the error listener gets the
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
