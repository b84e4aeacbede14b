/*
 * Keeps three independent order values in one private preferences file, each with its own default,
 * so a fresh install takes orders, has no pending error and no flagged items. The item ids are
 * stored as a single JSON array string, because SharedPreferences has no list type.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering state, kept across launches in the "OrderData" preferences.
 */
public class OrderData {

    private static final String PREFS = "OrderData";

    private static final String ORDER_ENABLED = "order_enabled";
    private static final String ERROR_FLAG = "error_flag";
    private static final String ENABLE_IDS = "enable_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Whether the company takes orders; true until it says otherwise.
     */
    public static boolean getOrderEnabled(Context context) {
        return prefs(context).getBoolean(ORDER_ENABLED, true);
    }

    public static void setOrderEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(ORDER_ENABLED, enabled).apply();
    }

    /**
     * True after the last order post timed out; sent with the next order as "after_error".
     */
    public static boolean getErrorFlag(Context context) {
        return prefs(context).getBoolean(ERROR_FLAG, false);
    }

    public static void setErrorFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ERROR_FLAG, flag).apply();
    }

    /**
     * Ids of the order items the last validation found errors in.
     */
    public static List<String> getUnavailableIds(Context context) {
        List<String> ids = new ArrayList<>();
        try {
            // An absent value reads as "[]" and gives an empty list. Text that is not a JSON array
            // throws in the constructor and also yields an empty list. optString turns a number
            // element such as 5 into "5".
            JSONArray array = new JSONArray(prefs(context).getString(ENABLE_IDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public static void setUnavailableIds(Context context, List<String> itemIds) {
        // new JSONArray(itemIds) turns the ids "12" and "15" into the text ["12","15"], which
        // getUnavailableIds reads back in the same order.
        prefs(context).edit().putString(ENABLE_IDS, new JSONArray(itemIds).toString()).apply();
    }
}
