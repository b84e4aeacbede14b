/*
 * Registers the device with the server and merges the returned client data into local storage. The
 * constructor captures the stored phone, and getParams sends the current client id, that phone,
 * the Android id and the branch share data. A non-empty client id is stored, written into the
 * shared Client-Id header, used for a push topic and followed by a promo request. Name, email and
 * phone are filled only while empty, and only on the first pass guarded by the phone-sent flag.
 * The callback's userRegistered runs on success, on a parse exception and on a network error, so
 * the caller always continues.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.IIKOConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register request class
 */

public class RegisterRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Static and shared by every instance; each constructor overwrites it, and both getParams and
     * the response listener read it.
     */
    protected static String phone;

    public RegisterRequest(final Context mContext, final RegisterCallback callback) {
        super(mContext, Method.POST, Constants.REGISTER_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Helper.logError("REGISTER: " + response.toString());
                    // optString yields "" for missing keys, so absent values are skipped by the
                    // isEmpty checks below.
                    String clientId = response.optString("client_id"),
                            name = response.optString("client_name"),
                            email = response.optString("client_email");
                    if (!TextUtils.isEmpty(clientId)) {
                        UserData.setClientID(mContext, clientId);
                        VolleyRequestQueue.getInstance(mContext).add(new PromoRequest(mContext));
                        // A push service setting of 0 skips the topic subscription.
                        if (AppConfigData.getRemotePushService(mContext) != 0) {
                            FirebaseMessaging.getInstance().subscribeToTopic("client_" + clientId);
                        }
                        // The base constructor loads the client id only while it is null, so the
                        // shared header value is set here to make later requests send the new id.
                        CLIENT_ID_VALUE = clientId;
                    }
                    // The flag is set even when nothing was copied, so server values never
                    // overwrite local ones after the first successful answer.
                    if (!UserData.getPhoneSent(mContext)) {
                        if (!TextUtils.isEmpty(name))
                            if (TextUtils.isEmpty(UserData.getUserName(mContext))){
                                UserData.setUserName(mContext, name);}
                        if (!TextUtils.isEmpty(email))
                            if (TextUtils.isEmpty(UserData.getUserMail(mContext))){
                                UserData.setUserMail(mContext, email);}
                        if (!TextUtils.isEmpty(phone)) {
                            if (TextUtils.isEmpty(UserData.getUserPhone(mContext))){
                                UserData.setUserPhone(mContext, phone);}
                        }
                        UserData.setPhoneSent(mContext, true);
                    }
                    if (IIKOConnector.isIIKOUpdate(mContext)) {
                        IIKOConnector.getUserDataFromIIKOApp(mContext);
                        IIKOConnector.getAddressFromIIKOApp(mContext);
                        IIKOConnector.getCardsFromIIKOApp(mContext);
                    }
                    AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_success", clientId);
                } catch (Exception e) {
                    AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_parse_error", "sorry :(");

                }
                // Placed after the try/catch so the caller proceeds even if handling the response
                // threw.
                callback.userRegistered();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_failed", error.getLocalizedMessage());
                callback.userRegistered();
            }
        });
        phone = UserData.getUserPhone(mContext);
    }


    @Override
    public Map<String, String> getParams() {

        String user_data = UserData.getBranchInfo(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", CLIENT_ID_VALUE);
        // Only a null phone is left out; an empty string is still sent.
        if (phone != null) {
            params.put("device_phone", phone);
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        params.put("android_id", android_id);
        params.put("share_data", user_data);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            // A body that is not JSON is reported as a plain VolleyError wrapping the
            // JSONException, which the error listener logs and then still calls userRegistered.
            return Response.error(new VolleyError(e));
        }
    }
}
