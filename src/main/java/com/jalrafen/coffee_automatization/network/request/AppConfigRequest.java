/*
 * GETs the application configuration as a JSON object. The one-argument constructor installs a
 * listener that stores the city and company flags, service keys, phone mask and Android colors
 * through AppConfigData. The three-argument constructor lets the caller handle the result itself.
 * Both constructors share the same parsing.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRequest extends PrettyBaseRequest<JSONObject> {

    public AppConfigRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.APP_CONFIG_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // optBoolean yields false when the key is absent, so a config without
                        // these flags stores false.
                        AppConfigData.setHaveCities(mContext, result.optBoolean("has_cities"));
                        AppConfigData.setHaveCompanies(mContext, result.optBoolean("has_companies"));
                        // A missing "keys" object is passed on as null, and a missing
                        // "remote_push_service" as 0.
                        AppConfigData.Keys.setKeys(mContext, result.optJSONObject("keys"), result.optInt("remote_push_service"));
                        Helper.logError("phone", "phone: " + result.optJSONObject("phone"));
                        AppConfigData.PhoneMask.setMask(mContext, result.optJSONObject("phone"));
                        if("sampleapp".contains("samplegroup") && !ProxyData.getProxyChoice(mContext)) {
                            ProxyData.setProxyLoaded(mContext, false);
                            AppConfigData.setHaveCities(mContext, true);
                        }
                        try {
                            // Any missing level in appearance → android → color makes the chain
                            // throw; the catch then skips setColors, and the values stored earlier
                            // in this listener stay in place.
                            AppConfigData.Colors.setColors(mContext, result.optJSONObject("appearance").optJSONObject("android").optJSONObject("color"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing stored earlier is changed.
                Helper.logError("GIFTS", "gifts: " + error.toString());
                error.printStackTrace();
            }
        });
    }

    public AppConfigRequest(Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.APP_CONFIG_URL, responseListener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(new String(response.data));

            return Response.success(jsonString, null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
