/*
 * Wraps one private preferences file behind typed getters and setters. Every call looks the file
 * up anew and writes through Editor.apply, so later reads in the process see a write at once.
 * Strings and booleans go through four private helpers; ints, longs and floats go straight to the
 * preferences. The iikoCard guest, the delivery street and the saved addresses are stored as
 * LoganSquare JSON and parsed on every read. Per-delivery-type values build their key by appending
 * the delivery id. Each getter picks its own default, and that default is part of its contract.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile, choices and one-shot flags, kept across launches in the "UserData"
 * preferences. Strings that callers dereference, send as request params or headers default to "".
 */
public class UserData {

    private static final String PREFS = "UserData";

    private static final String CLIENT_ID = "client_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_MAIL = "user_mail";
    private static final String USER_PIC = "user_pic";
    private static final String CONTRACT_NUMBER = "contract_number";
    private static final String TOKEN = "token";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String BRANCH_INFO = "branch_info";
    private static final String APPSFLYER_SOURCE = "appsflyer_source";
    private static final String APPSFLYER_CAMPAIGN = "appsflyer_campaign";
    /**
     * A prefix, not a full key: getAdditionalField and setAdditionalField append the group and the
     * field to it.
     */
    private static final String ADDITIONAL_FIELD = "additional_field:";
    private static final String IIKO_CARD_GUEST = "iiko_card_guest";
    private static final String IIKO_CARD_AUTHENTICATED = "iiko_card_authenticated";
    /**
     * This key holds the iikoCard SMS request time, so its name and its accessors' names differ.
     */
    private static final String TIME_ORDER = "time_order";
    private static final String WALLET_BALANCE = "wallet_balance";
    private static final String PROXY_OR_CITY_CHOICE_TITLE = "proxy_or_city_choice_title";
    private static final String SUBSCRIPTION = "subscription";
    private static final String PHONE_CONFIRMED = "phone_confirmed";
    private static final String PHONE_SENT = "phone_sent";
    private static final String DATA_SEND = "data_send";
    private static final String AUTH_CODE = "auth_code";
    private static final String SHOP_ID = "shop_id";
    private static final String VENUE_TITLE = "venue_title";
    private static final String DELIVERY_ID = "delivery_id";
    private static final String DELIVERY_STREET = "delivery_street";
    private static final String USER_ADDRESSES = "user_addresses";
    /**
     * TIMESTAMP and SLOT are prefixes, completed with a delivery id by their accessors.
     */
    private static final String TIMESTAMP = "timestamp_";
    private static final String SLOT = "slot_";
    private static final String COMMENT = "comment";
    private static final String CONFIDENCE_POLICY = "confidence_policy";
    private static final String LAST_ORDER = "last_order";
    private static final String CURRENT_LATITUDE = "current_latitude";
    private static final String CURRENT_LONGITUDE = "current_longitude";
    private static final String FIRST_RUN_LOADING = "first_run_loading";
    private static final String INDEXING = "indexing";
    private static final String SAVE_VENUE_CHOOSE = "save_venue_choose";
    private static final String GEOFENCE_ADDED = "geofence_added";
    private static final String GEO_PUSHED = "geo_pushed";
    private static final String LOCATION_REASON_SHOWED = "location_permission_reason_showed";
    private static final String CONTACTS_REASON_SHOWED = "contacts_reason_showed";
    private static final String SDCARD_REASON_SHOWED = "sdcard_reason_showed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The caller's default is returned only when the key is absent. A key stored with another type
     * makes SharedPreferences throw ClassCastException.
     */
    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory map at once and writes the file in the background, so a
        // getter called next already sees the value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // identity and profile

    public static String getClientID(Context context) {
        return getString(context, CLIENT_ID, "");
    }

    public static void setClientID(Context context, String clientId) {
        putString(context, CLIENT_ID, clientId);
    }

    public static String getUserName(Context context) {
        return getString(context, USER_NAME, "");
    }

    public static void setUserName(Context context, String name) {
        putString(context, USER_NAME, name);
    }

    /**
     * Digits only, without the leading "+".
     */
    public static String getUserPhone(Context context) {
        return getString(context, USER_PHONE, "");
    }

    public static void setUserPhone(Context context, String phone) {
        putString(context, USER_PHONE, phone);
    }

    public static String getUserMail(Context context) {
        return getString(context, USER_MAIL, "");
    }

    public static void setUserMail(Context context, String mail) {
        putString(context, USER_MAIL, mail);
    }

    /**
     * URL of the user's picture, or null.
     */
    public static String getUserPic(Context context) {
        // Unlike most strings here it defaults to null, so callers must check for null before
        // loading the picture.
        return getString(context, USER_PIC, null);
    }

    public static String getContractNumber(Context context) {
        return getString(context, CONTRACT_NUMBER, "");
    }

    public static void setContractNumber(Context context, String contractNumber) {
        putString(context, CONTRACT_NUMBER, contractNumber);
    }

    public static String getToken(Context context) {
        return getString(context, TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    public static String getGcmToken(Context context) {
        // Defaults to null, so an unstored token can be told apart from any stored text, ""
        // included.
        return getString(context, GCM_TOKEN, null);
    }

    public static void setGcmToken(Context context, String token) {
        putString(context, GCM_TOKEN, token);
    }

    /**
     * The referral parameters JSON, sent as the "share_data" param, so "" when none was stored.
     */
    public static String getBranchInfo(Context context) {
        return getString(context, BRANCH_INFO, "");
    }

    public static void setBranchInfo(Context context, String json) {
        putString(context, BRANCH_INFO, json);
    }

    public static String getAppsflyerSource(Context context) {
        // Both Appsflyer values default to null, meaning no attribution was stored.
        return getString(context, APPSFLYER_SOURCE, null);
    }

    public static void setAppsflyerSource(Context context, String source) {
        putString(context, APPSFLYER_SOURCE, source);
    }

    public static String getAppsflyerCampaign(Context context) {
        return getString(context, APPSFLYER_CAMPAIGN, null);
    }

    public static void setAppsflyerCampaign(Context context, String campaign) {
        putString(context, APPSFLYER_CAMPAIGN, campaign);
    }

    /**
     * Value of an additional profile field (module 4). The key is the group and the field only:
     * the dialog passes the field's type while the requests pass the module's type, and both must
     * reach the same value. The type only shapes the result: a plus-minus field (2) gives an
     * Integer, 1 when nothing is stored; any other type gives the stored text, "" when nothing is
     * stored.
     */
    public static Object getAdditionalField(int type, String groupField, String field, Context context) {
        // The key is the prefix plus the group and the field joined by a colon: group "g" and
        // field "f" give "additional_field:g:f".
        String value = getString(context, ADDITIONAL_FIELD + groupField + ":" + field, null);
        if (type == 2) {
            try {
                // Integer.valueOf throws NumberFormatException both for null and for text such as
                // "abc", so both end in 1, while "3" gives 3.
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return value == null ? "" : value;
    }

    public static void setAdditionalField(int type, String groupField, String field, String value, Context context) {
        // The value is always stored as text, so a plus-minus count must be passed as e.g. "3" for
        // the getter to return 3.
        putString(context, ADDITIONAL_FIELD + groupField + ":" + field, value);
    }

    public static Guest getIikoCardGuest(Context context) {
        // Absent text and text LoganSquare cannot parse both give null, so callers cannot tell the
        // two apart.
        String json = getString(context, IIKO_CARD_GUEST, null);
        if (json == null) {
            return null;
        }
        try {
            return LoganSquare.parse(json, Guest.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null guest clears the stored one.
     */
    public static void setIikoCardGuest(Context context, Guest guest) {
        if (guest == null) {
            // Removing the key, rather than writing any text, sends the getter down its absent
            // path, so it returns null.
            prefs(context).edit().remove(IIKO_CARD_GUEST).apply();
            return;
        }
        try {
            putString(context, IIKO_CARD_GUEST, LoganSquare.serialize(guest));
        } catch (IOException e) {
            // If serializing fails, the previously stored guest stays in place.
            e.printStackTrace();
        }
    }

    public static boolean isIikoCardAuthenticated(Context context) {
        return getBoolean(context, IIKO_CARD_AUTHENTICATED, false);
    }

    /**
     * Kept apart from the stored guest, so clearing the guest does not reset this flag.
     */
    public static void setIikoCardAuthenticated(Context context, boolean authenticated) {
        putBoolean(context, IIKO_CARD_AUTHENTICATED, authenticated);
    }

    /**
     * Epoch milliseconds of the last iikoCard SMS request as text; "0" means none was sent.
     */
    public static String getSmsRequestTime(Context context) {
        // Stored as text, so callers must parse it to a number themselves; the default "0" parses
        // to 0.
        return getString(context, TIME_ORDER, "0");
    }

    public static void setSmsRequestTime(Context context, String millis) {
        putString(context, TIME_ORDER, millis);
    }

    public static double getWalletBalance(Context context) {
        // SharedPreferences has no double type, so the value is kept as its IEEE 754 bit pattern
        // in a long. doubleToLongBits and longBitsToDouble round-trip it exactly: 12.5 reads back
        // as 12.5, and the default bits decode to 0.0.
        return Double.longBitsToDouble(prefs(context).getLong(WALLET_BALANCE, Double.doubleToLongBits(0)));
    }

    public static void setWalletBalance(Context context, double balance) {
        prefs(context).edit().putLong(WALLET_BALANCE, Double.doubleToLongBits(balance)).apply();
    }

    /**
     * Title of the chosen company or city for the drawer header; "" when none was chosen.
     */
    public static String getProxyOrCityChoiceTitle(Context context) {
        return getString(context, PROXY_OR_CITY_CHOICE_TITLE, "");
    }

    public static void setProxyOrCityChoiceTitle(Context context, String title) {
        putString(context, PROXY_OR_CITY_CHOICE_TITLE, title);
    }

    public static boolean hasSubscription(Context context) {
        return getBoolean(context, SUBSCRIPTION, false);
    }

    public static void setSubscription(Context context, boolean hasSubscription) {
        putBoolean(context, SUBSCRIPTION, hasSubscription);
    }

    /**
     * Phone confirmed and phone sent are separate flags, each false by default; setting one never
     * sets the other.
     */
    public static boolean getPhoneConfirmed(Context context) {
        return getBoolean(context, PHONE_CONFIRMED, false);
    }

    public static void setPhoneConfirmed(Context context, boolean confirmed) {
        putBoolean(context, PHONE_CONFIRMED, confirmed);
    }

    public static boolean getPhoneSent(Context context) {
        return getBoolean(context, PHONE_SENT, false);
    }

    public static void setPhoneSent(Context context, boolean sent) {
        putBoolean(context, PHONE_SENT, sent);
    }

    public static boolean getDataSend(Context context) {
        return getBoolean(context, DATA_SEND, false);
    }

    public static void setDataSend(Context context, boolean sent) {
        putBoolean(context, DATA_SEND, sent);
    }

    public static String getAuthCode(Context context) {
        return getString(context, AUTH_CODE, "");
    }

    public static void setAuthCode(Context context, String code) {
        putString(context, AUTH_CODE, code);
    }

    // order and delivery

    /**
     * Id of the chosen venue; "" when none is chosen.
     */
    public static String getShopId(Context context) {
        return getString(context, SHOP_ID, "");
    }

    public static void setShopId(Context context, String venueId) {
        putString(context, SHOP_ID, venueId);
    }

    public static String getVenueTitle(Context context) {
        return getString(context, VENUE_TITLE, "");
    }

    public static void setVenueTitle(Context context, String title) {
        putString(context, VENUE_TITLE, title);
    }

    /**
     * 0 pickup, 1 in the cafe, 2 delivery; -1 while none is chosen.
     */
    public static int getDeliveryId(Context context) {
        // Reads -1 until a type is chosen. The chosen id is what getTimestamp and getSlot take to
        // pick their per-type keys.
        return prefs(context).getInt(DELIVERY_ID, -1);
    }

    public static void setDeliveryId(Context context, int deliveryId) {
        prefs(context).edit().putInt(DELIVERY_ID, deliveryId).apply();
    }

    public static Street getDeliveryStreet(Context context) {
        // Null both when no street is stored and when the stored text will not parse.
        String json = getString(context, DELIVERY_STREET, null);
        if (json == null) {
            return null;
        }
        try {
            return LoganSquare.parse(json, Street.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null street clears the stored one.
     */
    public static void setDeliveryStreet(Context context, Street street) {
        if (street == null) {
            prefs(context).edit().remove(DELIVERY_STREET).apply();
            // Removing the key makes getDeliveryStreet take its absent path and return null.
            return;
        }
        try {
            putString(context, DELIVERY_STREET, LoganSquare.serialize(street));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved addresses as a new mutable list, empty when none are saved. Changes reach storage
     * only through setUserAddresses.
     */
    public static List<Street> getUserAddresses(Context context) {
        String json = getString(context, USER_ADDRESSES, null);
        List<Street> streets = null;
        if (json != null) {
            try {
                streets = LoganSquare.parseList(json, Street.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Copying into a new ArrayList gives callers a list they can add to, whatever list type
        // LoganSquare returned. A parse failure also ends in an empty list.
        return streets == null ? new ArrayList<Street>() : new ArrayList<>(streets);
    }

    public static void setUserAddresses(Context context, List<Street> streets) {
        try {
            // The whole list is written as one JSON array that replaces what was stored. If
            // serializing fails, the old list stays.
            putString(context, USER_ADDRESSES, LoganSquare.serialize(streets, Street.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the address unless an equal one is already saved.
     */
    public static void addUserAddress(Context context, Street street) {
        List<Street> streets = getUserAddresses(context);
        // contains compares with Street.equals, so that method decides what counts as a duplicate;
        // when the address is already there, nothing is written.
        if (!streets.contains(street)) {
            streets.add(street);
            setUserAddresses(context, streets);
        }
    }

    /**
     * Chosen time for the delivery type in seconds; 0 when none is chosen, -1 when a slot is
     * chosen instead.
     */
    public static long getTimestamp(Context context, int deliveryId) {
        // Each delivery type keeps its own time under "timestamp_" plus its id: delivery (2) uses
        // "timestamp_2", so switching type keeps the other type's choice.
        return prefs(context).getLong(TIMESTAMP + deliveryId, 0);
    }

    public static void setTimestamp(Context context, int deliveryId, long seconds) {
        prefs(context).edit().putLong(TIMESTAMP + deliveryId, seconds).apply();
    }

    /**
     * Chosen slot id for the delivery type; -1 when none is chosen.
     */
    public static long getSlot(int deliveryId, Context context) {
        // Takes (deliveryId, context), the reverse of setSlot's leading context. The key follows
        // the same pattern as the timestamp, e.g. "slot_2".
        return prefs(context).getLong(SLOT + deliveryId, -1);
    }

    public static void setSlot(Context context, int deliveryId, long slotId) {
        // Slot and timestamp live under separate keys, so setting a slot leaves the stored
        // timestamp for that type unchanged unless it is set as well.
        prefs(context).edit().putLong(SLOT + deliveryId, slotId).apply();
    }

    public static String getComment(Context context) {
        return getString(context, COMMENT, "");
    }

    public static void setComment(Context context, String comment) {
        putString(context, COMMENT, comment);
    }

    /**
     * True while the privacy policy is not yet accepted.
     */
    public static boolean getConfidencePolicyFlag(Context context) {
        // Defaults to true, so a fresh install counts the policy as not accepted; storing false
        // records acceptance.
        return getBoolean(context, CONFIDENCE_POLICY, true);
    }

    public static void setConfidencePolicyFlag(Context context, boolean notAccepted) {
        putBoolean(context, CONFIDENCE_POLICY, notAccepted);
    }

    public static void setLastOrder(Context context, String orderId) {
        putString(context, LAST_ORDER, orderId);
    }

    public static float getCurrentLatitude(Context context) {
        // Kept as a float because SharedPreferences has no double. Both coordinates read 0 until
        // set.
        return prefs(context).getFloat(CURRENT_LATITUDE, 0);
    }

    public static void setCurrentLatitude(Context context, float latitude) {
        prefs(context).edit().putFloat(CURRENT_LATITUDE, latitude).apply();
    }

    public static float getCurrentLongitude(Context context) {
        return prefs(context).getFloat(CURRENT_LONGITUDE, 0);
    }

    public static void setCurrentLongitude(Context context, float longitude) {
        prefs(context).edit().putFloat(CURRENT_LONGITUDE, longitude).apply();
    }

    // one-shot and run flags

    public static boolean getFirstRunLoadingFlag(Context context) {
        // Defaults to true, so a first launch sees the flag set until code stores false.
        return getBoolean(context, FIRST_RUN_LOADING, true);
    }

    public static void setFirstRunLoadingFlag(Context context, boolean flag) {
        putBoolean(context, FIRST_RUN_LOADING, flag);
    }

    public static boolean getIndexingFlag(Context context) {
        return getBoolean(context, INDEXING, false);
    }

    public static void setIndexingFlag(Context context, boolean flag) {
        putBoolean(context, INDEXING, flag);
    }

    /**
     * True once the user asked to keep the venue chosen at startup.
     */
    public static boolean getSaveVenueChoose(Context context) {
        return getBoolean(context, SAVE_VENUE_CHOOSE, false);
    }

    public static void setSaveVenueChoose(Context context, boolean save) {
        putBoolean(context, SAVE_VENUE_CHOOSE, save);
    }

    public static boolean isGeofenceAdded(Context context) {
        // False by default, so a fresh install counts the geofences as not yet added.
        return getBoolean(context, GEOFENCE_ADDED, false);
    }

    public static void setGeofenceAdded(Context context, boolean added) {
        putBoolean(context, GEOFENCE_ADDED, added);
    }

    /**
     * True once a geo push was shown since the geofences were last added.
     */
    public static boolean getGeoPushed(Context context) {
        return getBoolean(context, GEO_PUSHED, false);
    }

    public static void setGeoPushed(Context context, boolean pushed) {
        putBoolean(context, GEO_PUSHED, pushed);
    }

    public static boolean getLocationPermissionReasonShowed(Context context) {
        // Each permission-reason flag defaults to false and is set independently of the others.
        return getBoolean(context, LOCATION_REASON_SHOWED, false);
    }

    public static void setLocationPermissionReasonShowed(Context context, boolean showed) {
        putBoolean(context, LOCATION_REASON_SHOWED, showed);
    }

    public static boolean getContactsReasonShowed(Context context) {
        return getBoolean(context, CONTACTS_REASON_SHOWED, false);
    }

    public static void setContactsReasonShowed(Context context, boolean showed) {
        putBoolean(context, CONTACTS_REASON_SHOWED, showed);
    }

    public static boolean getSDCardReasonShowed(Context context) {
        return getBoolean(context, SDCARD_REASON_SHOWED, false);
    }

    public static void setSDCardReasonShowed(Context context, boolean showed) {
        putBoolean(context, SDCARD_REASON_SHOWED, showed);
    }
}
