/*
 * Stores four push topic strings in one private preferences file through plain setters. Each
 * setter overwrites its key and never merges with what was there. The venue and order patterns
 * read back as "" when unset.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push topic names from the about-company response, kept across launches in the "PushesData"
 * preferences. The client, venue and order ones are String.format patterns with one %s.
 */
public class PushesData {

    private static final String PREFS = "PushesData";

    /**
     * The company topic is a plain name, not a pattern, so it needs no formatting.
     */
    private static final String PUSH_COMPANY = "push_company";
    private static final String PUSH_CLIENT = "push_client";
    private static final String PUSH_VENUE = "push_venue";
    private static final String PUSH_ORDER = "push_order";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPushCompany(Context context, String topic) {
        prefs(context).edit().putString(PUSH_COMPANY, topic).apply();
    }

    public static void setPushClient(Context context, String pattern) {
        prefs(context).edit().putString(PUSH_CLIENT, pattern).apply();
    }

    public static String getPushVenue(Context context) {
        // With nothing stored, String.format("", id) still returns "", so a caller that formats
        // the pattern gets an empty topic rather than an exception.
        return prefs(context).getString(PUSH_VENUE, "");
    }

    public static void setPushVenue(Context context, String pattern) {
        prefs(context).edit().putString(PUSH_VENUE, pattern).apply();
    }

    public static String getPushOrder(Context context) {
        // Uses the same "" default as the venue pattern, for the same reason.
        return prefs(context).getString(PUSH_ORDER, "");
    }

    public static void setPushOrder(Context context, String pattern) {
        prefs(context).edit().putString(PUSH_ORDER, pattern).apply();
    }
}
