/*
 * Keeps the company settings in one private preferences file through a few typed helpers. Strings
 * and booleans are stored directly, string lists as JSON array text, and delivery types as the raw
 * JSON text the caller passes in, parsed by LoganSquare on each read. Getters never fail: missing
 * or unreadable values give defaults such as false, "" or an empty list. Setters use apply(), so a
 * new value is readable at once while the disk write happens later.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the about-company response says about the company, kept across launches in the
 * "CompanyData" preferences.
 */
public class CompanyData {

    private static final String PREFS = "CompanyData";

    private static final String ACTION_COLOR = "action_color";
    private static final String DELIVERY_TYPES = "delivery_types";
    private static final String DELIVERY_CITIES = "delivery_cities";
    private static final String EMAILS = "emails";
    private static final String PICK_UP_VENUE_AT_STARTUP = "pick_venue_at_startup";
    private static final String PROMO_CODE_ACTIVE = "promo_code_active";
    private static final String SHARE_INVITATION = "share_invitation";
    private static final String SHARE_GIFT = "share_gift";
    private static final String WALLET = "wallet";
    private static final String SHOW_COMPANY_CHOICE_EVERY_ENTER = "show_company_choice_every_enter";
    private static final String STRETCH_COMPANY_CHOICE = "stretch_company_choice";
    private static final String CURRENCY = "currency";
    private static final String BACK_END = "back_end";
    private static final String DESCRIPTION = "description";
    private static final String PHONE = "phone";
    private static final String SITE = "site";
    private static final String APP_NAME = "app_name";
    private static final String SHARE_TITLE = "share_title";
    private static final String SHARE_DESCRIPTION = "share_description";
    private static final String SHARE_URL = "share_url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Every boolean setting reads as false until a response has stored it.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Always returns a new list. Text that is not a JSON array throws before any item is added, so
     * it yields an empty list.
     */
    private static List<String> getStringList(Context context, String key) {
        List<String> list = new ArrayList<>();
        String json = getString(context, key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Stored as JSON array text such as ["x","y"], which getStringList reads back item by item.
     */
    private static void putStringList(Context context, String key, List<String> list) {
        putString(context, key, new JSONArray(list).toString());
    }

    /**
     * Brand colour as "#RRGGBB".
     */
    public static String getActionColor(Context context) {
        // Black until a colour is stored.
        return getString(context, ACTION_COLOR, "#000000");
    }

    public static void setActionColor(Context context, String color) {
        putString(context, ACTION_COLOR, color);
    }

    /**
     * Parsed from the stored delivery_types JSON text; empty when nothing usable is stored.
     */
    public static List<DeliveryType> getDeliveryTypes(Context context) {
        // Parsed on every call, so each caller gets its own list.
        String json = getString(context, DELIVERY_TYPES, null);
        List<DeliveryType> types = null;
        // A null and an empty string both mean nothing is stored; a parse failure is logged and
        // also gives an empty list, as does a null result from parseList.
        if (json != null && !json.isEmpty()) {
            try {
                types = LoganSquare.parseList(json, DeliveryType.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return types == null ? new ArrayList<DeliveryType>() : types;
    }

    public static void setDeliveryTypes(Context context, String json) {
        putString(context, DELIVERY_TYPES, json);
    }

    public static List<String> getDeliveryCities(Context context) {
        return getStringList(context, DELIVERY_CITIES);
    }

    public static void setDeliveryCities(Context context, List<String> cities) {
        putStringList(context, DELIVERY_CITIES, cities);
    }

    public static List<String> getEmails(Context context) {
        return getStringList(context, EMAILS);
    }

    public static void setEmails(Context context, List<String> emails) {
        putStringList(context, EMAILS, emails);
    }

    public static boolean getPickUpVenueAtStartup(Context context) {
        return getBoolean(context, PICK_UP_VENUE_AT_STARTUP);
    }

    public static void setPickUpVenueAtStartup(Context context, boolean pick) {
        putBoolean(context, PICK_UP_VENUE_AT_STARTUP, pick);
    }

    public static boolean getPromoCodeActive(Context context) {
        return getBoolean(context, PROMO_CODE_ACTIVE);
    }

    public static void setPromoCodeActive(Context context, boolean active) {
        putBoolean(context, PROMO_CODE_ACTIVE, active);
    }

    public static boolean getShareInvitationFlag(Context context) {
        return getBoolean(context, SHARE_INVITATION);
    }

    public static void setShareInvitationFlag(Context context, boolean enabled) {
        putBoolean(context, SHARE_INVITATION, enabled);
    }

    public static boolean getShareGiftFlag(Context context) {
        return getBoolean(context, SHARE_GIFT);
    }

    public static void setShareGiftFlag(Context context, boolean enabled) {
        putBoolean(context, SHARE_GIFT, enabled);
    }

    public static boolean getWalletFlag(Context context) {
        return getBoolean(context, WALLET);
    }

    public static void setWalletFlag(Context context, boolean enabled) {
        putBoolean(context, WALLET, enabled);
    }

    /**
     * Written by setShowCompanyChoiceEveryEnter: both names share one key.
     */
    public static boolean getShowCompanyChoiceEveryStart(Context context) {
        return getBoolean(context, SHOW_COMPANY_CHOICE_EVERY_ENTER);
    }

    public static void setShowCompanyChoiceEveryEnter(Context context, boolean show) {
        putBoolean(context, SHOW_COMPANY_CHOICE_EVERY_ENTER, show);
    }

    public static void setStretchCompanyChoice(Context context, boolean stretch) {
        putBoolean(context, STRETCH_COMPANY_CHOICE, stretch);
    }

    /**
     * The price pattern (currency.pattern_android); "%s" until one is stored.
     */
    public static String getCurrency(Context context) {
        return getString(context, CURRENCY, "%s");
    }

    public static void setCurrency(Context context, String pattern) {
        putString(context, CURRENCY, pattern);
    }

    public static void setBackEnd(Context context, int backEnd) {
        prefs(context).edit().putInt(BACK_END, backEnd).apply();
    }

    /**
     * Text settings read as "" until they are stored; the share texts below work the same way.
     */
    public static String getDescription(Context context) {
        return getString(context, DESCRIPTION, "");
    }

    public static void setDescription(Context context, String description) {
        putString(context, DESCRIPTION, description);
    }

    public static String getPhone(Context context) {
        return getString(context, PHONE, "");
    }

    public static void setPhone(Context context, String phone) {
        putString(context, PHONE, phone);
    }

    public static String getSite(Context context) {
        return getString(context, SITE, "");
    }

    public static void setSite(Context context, String site) {
        putString(context, SITE, site);
    }

    public static void setAppName(Context context, String appName) {
        putString(context, APP_NAME, appName);
    }

    public static String getShareTitle(Context context) {
        return getString(context, SHARE_TITLE, "");
    }

    public static void setShareTitle(Context context, String title) {
        putString(context, SHARE_TITLE, title);
    }

    public static String getShareDescription(Context context) {
        return getString(context, SHARE_DESCRIPTION, "");
    }

    public static void setShareDescription(Context context, String description) {
        putString(context, SHARE_DESCRIPTION, description);
    }

    public static String getShareUrl(Context context) {
        return getString(context, SHARE_URL, "");
    }

    public static void setShareUrl(Context context, String url) {
        putString(context, SHARE_URL, url);
    }
}
