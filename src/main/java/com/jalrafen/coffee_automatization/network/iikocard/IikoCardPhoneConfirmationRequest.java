/*
 * POSTs the user's stored phone number and a confirmation code to the phone confirmation URL, then
 * parses the reply into IikoCardPhoneConfirmationResponse with LoganSquare. The caller supplies
 * both listeners, and the phone number is read only when Volley asks for the form parameters.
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
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneConfirmationResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IikoCardPhoneConfirmationRequest extends PrettyBaseRequest<IikoCardPhoneConfirmationResponse> {

    private String code;

    public IikoCardPhoneConfirmationRequest(Context context, String code,
                                            Response.Listener<IikoCardPhoneConfirmationResponse> listener,
                                            Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_PHONE_CONFIRMATION_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<IikoCardPhoneConfirmationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            IikoCardPhoneConfirmationResponse iikoCardPhoneConfirmationResponse =
                    LoganSquare.parse(new String(response.data), IikoCardPhoneConfirmationResponse.class);

            // The null cache entry means Volley does not cache this reply.
            return Response.success(iikoCardPhoneConfirmationResponse,
                    null);
        } catch (IOException e) {
            e.printStackTrace();
            // Malformed JSON reaches the caller's error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Removes every non-digit, so a stored "+1 (555) 010-2030" is sent as "15550102030".
        String phone = UserData.getUserPhone(context).replaceAll("\\D+","");
        params.put("phone", phone);
        params.put("confirmation_code", code);
        return params;
    }
}
