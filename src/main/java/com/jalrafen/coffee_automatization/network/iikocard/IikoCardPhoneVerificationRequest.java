/*
 * Sends a POST whose only field is the stored phone reduced to digits, and parses the JSON reply
 * into an IikoCardPhoneVerificationResponse with LoganSquare. The phone is read from UserData
 * inside getParams, so it has to be stored before the request goes out, and a null phone would
 * make replaceAll throw. A reply LoganSquare cannot parse reaches the error listener as a
 * ParseError.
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
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneVerificationResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for an SMS code for the stored phone. The caller stores the phone before sending.
 */
public class IikoCardPhoneVerificationRequest extends PrettyBaseRequest<IikoCardPhoneVerificationResponse> {

    public IikoCardPhoneVerificationRequest(Context context,
                                            Response.Listener<IikoCardPhoneVerificationResponse> listener,
                                            Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_PHONE_VERIFICATION_URL, listener, errorListener);
    }

    @Override
    protected Response<IikoCardPhoneVerificationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset, and the null cache entry
            // keeps Volley from caching the reply.
            return Response.success(LoganSquare.parse(new String(response.data),
                    IikoCardPhoneVerificationResponse.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A fresh map is built on each call, so the phone sent is whatever is stored when
        // getParams runs.
        Map<String, String> params = new HashMap<>();
        // Digits only, as IikoCardPhoneConfirmationRequest sends it.
        params.put("phone", UserData.getUserPhone(context).replaceAll("\\D+", ""));
        return params;
    }
}
