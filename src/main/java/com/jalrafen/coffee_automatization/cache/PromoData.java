/*
 * Keeps the subscription counters as ints that default to 0, and keeps the promos as the raw JSON
 * text given to setPromos. getPromos parses that text with LoganSquare on every call. Nothing
 * checks the text when it is written, so a bad value only shows up on read, as an empty list.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Promo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subscription (abonement) state and the company's promos, kept across launches in the
 * "PromoData" preferences.
 */
public class PromoData {

    private static final String PREFS = "PromoData";

    private static final String CUPS_NUMBER = "cups_number";
    private static final String DAYS_NUMBER = "days_number";
    private static final String PROMOS = "promos";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Cups left on the subscription.
     */
    public static int getCupsNumber(Context context) {
        // Both counters read 0 when nothing is stored, so a never-loaded subscription and one with
        // no cups left read the same.
        return prefs(context).getInt(CUPS_NUMBER, 0);
    }

    public static void setCupsNumber(Context context, int cups) {
        prefs(context).edit().putInt(CUPS_NUMBER, cups).apply();
    }

    /**
     * Days left on the subscription.
     */
    public static int getDaysNumber(Context context) {
        return prefs(context).getInt(DAYS_NUMBER, 0);
    }

    public static void setDaysNumber(Context context, int days) {
        prefs(context).edit().putInt(DAYS_NUMBER, days).apply();
    }

    /**
     * Stores the promo response's "promos" array as JSON text.
     */
    public static void setPromos(Context context, String json) {
        prefs(context).edit().putString(PROMOS, json).apply();
    }

    /**
     * Empty when no promos are stored or the stored text is not a promo list.
     */
    public static List<Promo> getPromos(Context context) {
        String json = prefs(context).getString(PROMOS, null);
        List<Promo> promos = null;
        // The isEmpty test keeps "" from reaching the parser. Absent, empty and unparseable text
        // all end in a new empty ArrayList.
        if (json != null && !json.isEmpty()) {
            try {
                promos = LoganSquare.parseList(json, Promo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return promos == null ? new ArrayList<Promo>() : promos;
    }
}
