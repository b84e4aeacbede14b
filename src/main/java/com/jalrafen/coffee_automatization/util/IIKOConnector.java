/*
 * Each import reads one part of the iiko preferences and copies it into this app's stores. The
 * user's name, phone and e-mail and the chosen card are copied only where this app has nothing
 * yet, while addresses are added to the saved ones. Each import then removes the keys it read.
 * isIIKOUpdate only checks whether any key is left at all. getCardsFromIIKOApp clears the whole
 * file, so it must run after the user and address imports, or their data is lost.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Street;

import java.io.IOException;

/**
 * Moves the data of the earlier iiko build of this app into this one. When this app is installed
 * over it, the iiko build's preferences ("iiko_app": the user's name, phone and e-mail, the saved
 * addresses as Street JSON, the PAN of the last used card) are still in the app's data. Each
 * import takes its values over and removes them from there, so once everything is imported
 * isIIKOUpdate is false again.
 */
public class IIKOConnector {
    private static final String IIKO_PREFS = "iiko_app";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String ADDRESSES = "addresses";
    private static final String CARD_PAN = "card_pan";

    private static SharedPreferences iikoPrefs(Context context) {
        return context.getSharedPreferences(IIKO_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True while data of the iiko build is left to import.
     */
    public static boolean isIIKOUpdate(Context context) {
        // Any leftover key, even one no import reads, keeps this true until getCardsFromIIKOApp
        // clears the file.
        return !iikoPrefs(context).getAll().isEmpty();
    }

    /**
     * Name, phone (digits only) and e-mail fill the profile fields that are still empty.
     */
    public static void getUserDataFromIIKOApp(Context context) {
        SharedPreferences prefs = iikoPrefs(context);
        String name = prefs.getString(NAME, "");
        // Non-digits are stripped, so "(12) 34-5" becomes "12345". A phone made only of symbols
        // ends up empty and is skipped.
        String phone = prefs.getString(PHONE, "").replaceAll("\\D+", "");
        String email = prefs.getString(EMAIL, "");
        // Only empty profile fields are filled, so data already entered in this app is kept.
        if (!name.isEmpty() && UserData.getUserName(context).isEmpty()) {
            UserData.setUserName(context, name);
        }
        if (!phone.isEmpty() && UserData.getUserPhone(context).isEmpty()) {
            UserData.setUserPhone(context, phone);
        }
        if (!email.isEmpty() && UserData.getUserMail(context).isEmpty()) {
            UserData.setUserMail(context, email);
        }
        // The keys are removed even when nothing was copied, so this import runs only once.
        prefs.edit().remove(NAME).remove(PHONE).remove(EMAIL).apply();
    }

    /**
     * The saved delivery addresses join this app's saved addresses.
     */
    public static void getAddressFromIIKOApp(Context context) {
        SharedPreferences prefs = iikoPrefs(context);
        String json = prefs.getString(ADDRESSES, null);
        // A missing key means there are no addresses to add.
        if (json != null) {
            try {
                for (Street street : LoganSquare.parseList(json, Street.class)) {
                    UserData.addUserAddress(context, street);
                }
            } catch (IOException e) {
                Helper.logError("IIKOConnector", "addresses not imported: " + e.getMessage());
            }
        }
        // The key is removed even after a parse failure, so a bad list is dropped rather than
        // retried.
        prefs.edit().remove(ADDRESSES).apply();
    }

    /**
     * The card bindings stay with the bank's library, which keeps its own store; the card last
     * used in the iiko build becomes the chosen card when none is chosen here.
     */
    public static void getCardsFromIIKOApp(Context context) {
        SharedPreferences prefs = iikoPrefs(context);
        String pan = prefs.getString(CARD_PAN, "");
        // TextUtils.isEmpty treats a null stored card as no card chosen.
        if (!pan.isEmpty() && TextUtils.isEmpty(PaymentTypesData.getLastCard(context))) {
            PaymentTypesData.setLastCard(context, pan);
        }
        // Whatever else the iiko build left is of no use here.
        prefs.edit().clear().apply();
    }
}
