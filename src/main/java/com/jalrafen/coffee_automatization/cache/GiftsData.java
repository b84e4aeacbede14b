/*
 * Reads and writes two integer counters in one private preferences file, looking the file up on
 * every call so each read sees the latest stored value. Setters persist through apply, and both
 * counters read 0 until first written.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gift points, kept across launches in the "GiftsData" preferences. The points still available
 * are the balance minus the current balance.
 */
public class GiftsData {

    /**
     * With a balance of 10 and a current balance of 4, the user still has 6 points to spend; with
     * nothing stored both read 0, leaving 0.
     */
    private static final String PREFS = "GiftsData";

    private static final String GIFTS_BALANCE = "gifts_balance";
    private static final String GIFTS_CURRENT_BALANCE = "gifts_current_balance";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * All the user's gift points.
     */
    public static int getGiftsBalance(Context context) {
        return prefs(context).getInt(GIFTS_BALANCE, 0);
    }

    public static void setGiftsBalance(Context context, int balance) {
        prefs(context).edit().putInt(GIFTS_BALANCE, balance).apply();
    }

    /**
     * Points already spent on gifts in the current order.
     */
    public static int getGiftsCurrentBalance(Context context) {
        return prefs(context).getInt(GIFTS_CURRENT_BALANCE, 0);
    }

    public static void setGiftsCurrentBalance(Context context, int balance) {
        prefs(context).edit().putInt(GIFTS_CURRENT_BALANCE, balance).apply();
    }
}
