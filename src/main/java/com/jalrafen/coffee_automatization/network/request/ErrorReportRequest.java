/*
 * POSTs a user's message to the error report URL, together with the client id, a fixed app
 * version, the OS release and the device maker and model. The listeners show a thank-you toast on
 * success and an error toast on failure.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorReportRequest extends PrettyBaseRequest<JSONObject> {

    private String message;

    public ErrorReportRequest(final Context mContext, String message) {
        super(mContext, Method.POST, Constants.ERROR_REPORT_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(mContext, mContext.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, mContext.getString(R.string.error_occur_later), Toast.LENGTH_SHORT).show();
            }
        });
        this.message = message;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only status 200 counts as success, and the delivered value is null, which the success
        // listener does not read; other statuses become a VolleyError that carries the response.
        if(response.statusCode == 200)
            return Response.success(null, null);
        else
            return Response.error(new VolleyError(response));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", UserData.getClientID(context));
        // The app version is a fixed literal rather than a value read from the installed package.
        params.put("app_version", "1.99");
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        // Maker and model joined by a space, for example "Acme X1".
        params.put("technical_message", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("message", message);
        return params;
    }
}
