/*
 * Sends a POST with the stored phone and the check-in code, then parses the JSON reply into an
 * IikoCardCheckinResponse with LoganSquare. getParams supplies the form fields and
 * parseNetworkResponse turns the raw body into the result. A body that LoganSquare cannot parse
 * becomes a ParseError, so the error listener gets it instead of the success listener.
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
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the guest in to an order by the code shown at the till. The reply holds the order and
 * the bonus programs that apply to it.
 */
public class IikoCardCheckinRequest extends PrettyBaseRequest<IikoCardCheckinResponse> {

    private String code;

    public IikoCardCheckinRequest(Context context, String code,
                                  Response.Listener<IikoCardCheckinResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_CHECKIN_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<IikoCardCheckinResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset, and the null cache entry
            // means Volley keeps no cached copy of the reply.
            return Response.success(LoganSquare.parse(new String(response.data),
                    IikoCardCheckinResponse.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Strips every non-digit, so "+1 (555) 010-20-30" becomes "15550102030"; the stored phone
        // must not be null, or replaceAll throws a NullPointerException.
        params.put("phone", UserData.getUserPhone(context).replaceAll("\\D+", ""));
        // Sent as typed, hyphen included (e.g. "AB12-CD34").
        params.put("code", code);
        return params;
    }
}
