/*
 * GET request for the wallet. Its JSON reply either goes into stored state or to a caller's
 * listener, depending on the constructor. Both constructors only log failures and never show them
 * to the user, and both share the parsing below.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's wallet: the total "balance" and the per-program "balances".
 */
public class WalletBalanceRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Stores the total balance in UserData. Failures are only logged.
     */
    public WalletBalanceRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.WALLET_BALANCE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optDouble gives 0 when "balance" is missing or not a number, so a reply without
                // it stores a zero balance.
                UserData.setWalletBalance(mContext, response.optDouble("balance", 0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("WALLET", "wallet balance: " + error.toString());
            }
        });
    }

    /**
     * Lets the caller handle the result; nothing is stored, and failures are only logged.
     */
    public WalletBalanceRequest(Context context, Response.Listener<JSONObject> responseListener) {
        // The caller's listener gets the whole object, per-program balances included.
        super(context, Method.GET, Constants.WALLET_BALANCE_URL, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("WALLET", "wallet balance: " + error.toString());
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is parsed once, and the reply is not cached.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // A non-JSON body ends in the logging error listener.
            return Response.error(new ParseError(e));
        }
    }
}
