/*
 * Keeps one Volley RequestQueue, created lazily, and passes requests, tags and cancellations on to
 * it. getInstance must be called before any other method, and the first Context it receives builds
 * the queue; contexts passed later are ignored.
 */
package com.jalrafen.coffee_automatization.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app. It is built on the application context, so any Activity,
 * Fragment host or Service may ask for it.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue instance;
    private RequestQueue queue;

    private VolleyRequestQueue(Context context) {
        // Only the application context goes to Volley, so an Activity passed in is not kept alive
        // by the queue.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized because requests also ask for the queue from Volley's parse thread.
     */
    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public <T> void add(Request<T> request) {
        queue.add(request);
    }

    /**
     * The tag is set before the request is queued so that a later cancelAll(tag) with the same tag
     * finds it.
     */
    public void add(Request<?> request, String tag) {
        request.setTag(tag);
        queue.add(request);
    }

    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }

    /**
     * Cancels every pending request, whatever its tag.
     */
    public void cancelAll() {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // A filter that accepts every request makes RequestQueue.cancelAll cancel all of
                // them.
                return true;
            }
        });
    }
}
