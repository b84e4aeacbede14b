/*
 * Every public method builds one text line from its arguments and passes it to log. Resource ids
 * go through resolve first, so a bad id or a missing context still produces a line. Calls run
 * synchronously on the caller's thread and keep no state between them.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.CurrentOrder;

/**
 * No analytics service is connected: every event, screen, timing, dimension and transaction is
 * written to the log under the tag "Analytics", with the category's string resolved. Any argument
 * may be null, and nothing here throws.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    public static void sendEvent(Context context, int categoryResId, String action, String label) {
        log("event: category=" + resolve(context, categoryResId) + ", action=" + action + ", label=" + label);
    }

    public static void sendScreen(Context context, int screenNameResId) {
        log("screen: " + resolve(context, screenNameResId));
    }

    /**
     * millis is the elapsed time; -1 is passed when it was not measured.
     */
    public static void sendTime(Context context, int categoryResId, long millis, String name, String label) {
        log("timing: category=" + resolve(context, categoryResId) + ", name=" + name + ", millis=" + millis + ", label=" + label);
    }

    public static void sendDimension(Context context, int resId, String clientId, String phone, String name,
                                     String mail, String appsflyerSource, String appsflyerCampaign) {
        log("dimension: category=" + resolve(context, resId) + ", client_id=" + clientId + ", phone=" + phone
                + ", name=" + name + ", mail=" + mail + ", source=" + appsflyerSource + ", campaign=" + appsflyerCampaign);
    }

    public static void sendTransaction(Context context, CurrentOrder order) {
        String serialized;
        try {
            // LoganSquare writes the order as JSON. If that throws for any reason, String.valueOf
            // is used instead, so some text is always logged.
            serialized = LoganSquare.serialize(order);
        } catch (Exception e) {
            serialized = String.valueOf(order);
        }
        log("transaction: " + serialized);
    }

    /**
     * The resource's string, or the bare id when it cannot be resolved.
     */
    private static String resolve(Context context, int resId) {
        try {
            // An unknown id throws Resources.NotFoundException and a null context throws
            // NullPointerException. Both fall into the catch, so an id of 0 is logged as "0".
            return context.getString(resId);
        } catch (Exception e) {
            return String.valueOf(resId);
        }
    }

    private static void log(String message) {
        try {
            // Any failure inside Log.i is dropped here, so a logging problem never reaches the
            // caller.
            Log.i(TAG, message);
        } catch (Exception ignored) {
        }
    }
}
