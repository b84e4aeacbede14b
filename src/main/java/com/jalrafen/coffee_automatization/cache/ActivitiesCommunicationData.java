/*
 * Writes two int values to a private preferences file so another screen can read them later: the
 * chosen order and the fragment the user came from. apply() updates the in-memory preferences at
 * once and writes to disk in the background, so a read made right afterwards through the same file
 * already sees the new value.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values one screen leaves for another, kept in the "ActivitiesCommunicationData" preferences.
 */
public class ActivitiesCommunicationData {

    private static final String PREFS = "ActivitiesCommunicationData";

    private static final String CHOSEN_ORDER = "chosen_order";
    private static final String FROM_FRAGMENT = "from_fragment";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setChosenOrder(Context context, int order) {
        prefs(context).edit().putInt(CHOSEN_ORDER, order).apply();
    }

    public static void setFromFragment(Context context, int fragment) {
        prefs(context).edit().putInt(FROM_FRAGMENT, fragment).apply();
    }
}
