/*
 * Base for the app's Volley requests: it keeps the application context and listener, refreshes the
 * header values, sets a retry policy by HTTP method and sends the same header set with every
 * request. The header values live in static fields shared by all requests. Locale and namespace
 * are rewritten on each construction, the token is reloaded only while it is null or empty, and
 * the client id is loaded only while it is null, so other code such as registration updates it
 * directly.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base request class
 */

public abstract class PrettyBaseRequest<T> extends Request<T> {
    protected Context context;
    protected Response.Listener<T> listener;


    /**
     * The SDK level is read once when the class loads and is fixed for the process.
     */
    public final static String VERSION_USER_AGENT = "taxopizza/1.99"
            + " (Android; " + android.os.Build.VERSION.SDK_INT + ") gzip";
    public static final String USER_AGENT = "User-agent";
    public static String NAMESPACE_AGENT;
    public static String CLIENT_ID_VALUE;
    public static String TOKEN_VALUE;
    public static final String CLIENT_ID = "Client-Id";
    public static final String LANGUAGE = "Language";
    public static String CURRENT_LOCALE;
    public static final String VERSION = "Version";
    public static final String NAMESPACE = "Namespace";
    public static final String CITY_ID = "City-Id";
    public static final String TOKEN = "Token";
    /**
     * Sent as the Version header on every request.
     */
    public static int CURRENT_VERSION = 6;

    public Context getContext() {
        return context;
    }


    public PrettyBaseRequest(Context context, int method, String url,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The application context is kept so a request waiting in the queue does not hold an
        // Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        CURRENT_LOCALE = this.context.getResources().getConfiguration().locale.toString();
        NAMESPACE_AGENT = ProxyData.getSelectedCompany(this.context);

        // Loaded only once; later changes must assign CLIENT_ID_VALUE directly, as registration
        // does.
        if (CLIENT_ID_VALUE == null) {
            CLIENT_ID_VALUE = UserData.getClientID(this.context);
        }
        if (TOKEN_VALUE == null || TOKEN_VALUE.equals("")) {
            TOKEN_VALUE = UserData.getToken(context);
        }
        Helper.logDebug("TokenCheck", "The token is set: " + (TOKEN_VALUE != null && !TOKEN_VALUE.isEmpty()));
        setRetryPolicy(method);
    }

    /**
     * GET gets a 15 second timeout with 2 retries and the default backoff. POST gets 15 seconds
     * with no retry and no backoff, so a non-idempotent call is not repeated. Other methods keep
     * Volley's default policy; subclasses can still override it after this runs.
     */
    private void setRetryPolicy(int method) {
        switch (method) {
            case Method.GET:
                setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                break;
            case Method.POST:
                setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                        0,
                        0.0f));
                break;
            default:
                break;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Forwards the parsed result to the success listener on the thread Volley delivers on.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(USER_AGENT, VERSION_USER_AGENT);
        headers.put(NAMESPACE, NAMESPACE_AGENT);
        headers.put(LANGUAGE, CURRENT_LOCALE);
        headers.put(VERSION, String.valueOf(CURRENT_VERSION));
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);
        // The city is read from storage on every call, unlike the static values above.
        headers.put(CITY_ID, AppConfigData.getSavedCity(context));
        headers.put(TOKEN, TOKEN_VALUE);
        return headers;
    }
}
