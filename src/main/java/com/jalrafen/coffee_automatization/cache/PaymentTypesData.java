/*
 * Holds one boolean flag per accepted payment type plus the chosen payment code, all in one
 * private preferences file. Flags go through small getBoolean/putBoolean helpers that default to
 * false. getPaymentTypes rebuilds the accepted list from the four flags on every call, so it
 * changes as soon as a flag is set. The chosen code is stored separately and is never checked
 * against that list. PayPal binding, the last card and the pay-immediately flag sit alongside.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment types the company accepts and the user's payment choice, kept across launches in the
 * "PaymentTypesData" preferences. Payment codes: -1 none chosen, 0 cash, 1 bound card, 4 PayPal,
 * 5 card to the courier.
 */
public class PaymentTypesData {

    private static final String PREFS = "PaymentTypesData";

    /**
     * The chosen code is an int under its own key and the type flags are booleans under theirs, so
     * writing one never touches the other.
     */
    private static final String PAYMENT = "payment";
    private static final String CASH = "cash";
    private static final String CARD = "card";
    private static final String PAYPAL = "paypal";
    private static final String CARD_COURIER = "card_courier";
    private static final String HAVE_PAYPAL = "have_paypal";
    private static final String LAST_CARD = "last_card";
    private static final String PAY_IMMEDIATELY = "pay_immediately";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Every flag here defaults to false, so until the company's types are stored no payment type
     * is accepted.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPayment(Context context) {
        // Reads -1 until a choice is stored, which is the none-chosen code.
        return prefs(context).getInt(PAYMENT, -1);
    }

    public static void setPayment(Context context, int payment) {
        prefs(context).edit().putInt(PAYMENT, payment).apply();
    }

    public static boolean getCashFlag(Context context) {
        return getBoolean(context, CASH);
    }

    public static void setCashFlag(Context context, boolean flag) {
        putBoolean(context, CASH, flag);
    }

    public static boolean getCardFlag(Context context) {
        return getBoolean(context, CARD);
    }

    public static void setCardFlag(Context context, boolean flag) {
        putBoolean(context, CARD, flag);
    }

    public static boolean getPayPalFlag(Context context) {
        return getBoolean(context, PAYPAL);
    }

    public static void setPayPalFlag(Context context, boolean flag) {
        putBoolean(context, PAYPAL, flag);
    }

    /**
     * The "С" in the name is the Cyrillic letter, as the callers spell it.
     */
    public static boolean getCardСourierFlag(Context context) {
        return getBoolean(context, CARD_COURIER);
    }

    public static void setCardСourierFlag(Context context, boolean flag) {
        putBoolean(context, CARD_COURIER, flag);
    }

    /**
     * The codes of the accepted payment types, in the order 0, 1, 4, 5.
     */
    public static List<Integer> getPaymentTypes(Context context) {
        List<Integer> types = new ArrayList<>();
        // Example: with the cash and PayPal flags set and the others not, the result is [0, 4];
        // with no flags set it is an empty list, never null.
        if (getCashFlag(context)) types.add(0);
        if (getCardFlag(context)) types.add(1);
        if (getPayPalFlag(context)) types.add(4);
        if (getCardСourierFlag(context)) types.add(5);
        return types;
    }

    /**
     * Whether a PayPal account is bound.
     */
    public static boolean getHavePayPal(Context context) {
        // Independent of the PayPal accepted flag: that one says the company takes PayPal, while
        // this one says an account is bound. Both default to false.
        return getBoolean(context, HAVE_PAYPAL);
    }

    public static void setHavePayPal(Context context, boolean bound) {
        putBoolean(context, HAVE_PAYPAL, bound);
    }

    /**
     * PAN of the chosen card, as the card store gives it; null when none was chosen.
     */
    public static String getLastCard(Context context) {
        // Null is the default rather than "", so callers must check for it before using the value.
        return prefs(context).getString(LAST_CARD, null);
    }

    public static void setLastCard(Context context, String pan) {
        prefs(context).edit().putString(LAST_CARD, pan).apply();
    }

    /**
     * True while an order waits to be sent again once a payment method is bound.
     */
    public static boolean getPayImmediately(Context context) {
        return getBoolean(context, PAY_IMMEDIATELY);
    }

    public static void setPayImmediately(Context context, boolean flag) {
        putBoolean(context, PAY_IMMEDIATELY, flag);
    }
}
