/*
 * Sends a GET for the company list. On Volley's worker thread, parseNetworkResponse maps the
 * "companies" array to Proxy objects and saves them through ProxyData. Only then does the listener
 * get the count. Because the list is saved before delivery, the listener can read it back from
 * ProxyData when it runs.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the companies of the saved city (sent in the City-Id header). The list is stored in
 * ProxyData; the listener only gets how many companies there are.
 */
public class ProxyRequest extends PrettyBaseRequest<Integer> {

    public ProxyRequest(Context context, Response.Listener<Integer> responseListener,
                        Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROXY_URL, responseListener, errorListener);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not JSON throws JSONException here, before ProxyData is touched.
            JSONObject json = new JSONObject(new String(response.data));
            // LoganSquare throws IOException when an entry does not fit Proxy; storage is skipped
            // in that case too.
            List<Proxy> companies = LoganSquare.parseList(json.optJSONArray("companies").toString(), Proxy.class);
            // Stored before delivery: with a single company the caller takes its namespace
            // straight from ProxyData.
            ProxyData.setProxyList(context, companies);
            // With three companies the listener gets 3; an empty array delivers 0 and still stores
            // the empty list.
            return Response.success(companies.size(), null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
