/*
 * Stores the app config and the loyalty card settings in one private preferences file, with static
 * getters and setters grouped by config section. Flags and numbers are stored as plain preference
 * values. The colour object and the loyalty card response are stored as JSON text and parsed again
 * on every read, so each getter reflects the latest write. Every setter uses apply(), so readers
 * see a new value at once while the disk write happens later. Missing or unreadable values fall
 * back to defaults rather than failing.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Promo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app config (and the iikoCard settings) say, kept across launches in the
 * "AppConfigData" preferences.
 */
public class AppConfigData {

    private static final String PREFS = "AppConfigData";

    /**
     * Keys inside the preferences file; the nested classes keep their own keys in the same file.
     */
    private static final String HAVE_CITIES = "has_cities";
    private static final String HAVE_COMPANIES = "has_companies";
    /**
     * Also written by Keys.setKeys, which stores it together with the keys.
     */
    private static final String REMOTE_PUSH_SERVICE = "remote_push_service";
    private static final String MENU_MODE = "menu_mode";
    private static final String SHOW_CATEGORY_FRAGMENT = "show_category_fragment";
    private static final String SAVED_CITY = "saved_city";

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
     * false until a config has set it; the other boolean getters below work the same way.
     */
    public static boolean getHaveCities(Context context) {
        return prefs(context).getBoolean(HAVE_CITIES, false);
    }

    public static void setHaveCities(Context context, boolean haveCities) {
        prefs(context).edit().putBoolean(HAVE_CITIES, haveCities).apply();
    }

    public static boolean getHaveCompanies(Context context) {
        return prefs(context).getBoolean(HAVE_COMPANIES, false);
    }

    public static void setHaveCompanies(Context context, boolean haveCompanies) {
        prefs(context).edit().putBoolean(HAVE_COMPANIES, haveCompanies).apply();
    }

    /**
     * 0 means no push service.
     */
    public static int getRemotePushService(Context context) {
        return prefs(context).getInt(REMOTE_PUSH_SERVICE, 0);
    }

    public static void setRemotePushService(Context context, int service) {
        prefs(context).edit().putInt(REMOTE_PUSH_SERVICE, service).apply();
    }

    /**
     * 0 shows the whole menu on one page; anything else shows a page per category.
     */
    public static int getMenuMode(Context context) {
        return prefs(context).getInt(MENU_MODE, 0);
    }

    public static void setMenuMode(Context context, int menuMode) {
        prefs(context).edit().putInt(MENU_MODE, menuMode).apply();
    }

    public static boolean getShowCategoryFragment(Context context) {
        return prefs(context).getBoolean(SHOW_CATEGORY_FRAGMENT, false);
    }

    public static void setShowCategoryFragment(Context context, boolean show) {
        prefs(context).edit().putBoolean(SHOW_CATEGORY_FRAGMENT, show).apply();
    }

    /**
     * Id of the chosen city, sent as the City-Id header; "" when none is chosen.
     */
    public static String getSavedCity(Context context) {
        return getString(context, SAVED_CITY, "");
    }

    public static void setSavedCity(Context context, String cityId) {
        putString(context, SAVED_CITY, cityId);
    }

    /**
     * The config's "keys" object: "appsflyer" and "branch".
     */
    public static class Keys {

        private static final String APPSFLYER = "keys_appsflyer";
        private static final String BRANCH = "keys_branch";

        /**
         * keys may be null, which stores empty keys. The push service value is stored too.
         */
        public static void setKeys(Context context, JSONObject keys, int remotePushService) {
            // A single editor writes both keys and the push service, so they always change
            // together. optString yields "" for a missing key, so a keys object without "branch"
            // stores an empty branch key.
            prefs(context).edit()
                    .putString(APPSFLYER, keys == null ? "" : keys.optString("appsflyer"))
                    .putString(BRANCH, keys == null ? "" : keys.optString("branch"))
                    .putInt(REMOTE_PUSH_SERVICE, remotePushService)
                    .apply();
        }

        /**
         * "" when there is none, which leaves AppsFlyer off.
         */
        public static String getAppsflyerKey(Context context) {
            return getString(context, APPSFLYER, "");
        }

        public static String getBranchKey(Context context) {
            return getString(context, BRANCH, "");
        }
    }

    /**
     * The config's "appearance.android.color" object. Each colour is "#RRGGBB" under the keys
     * "status_bar", "navigation_bar", "toolbar", "toolbar_text", "base", "base_text", "error" and
     * "additional_text".
     */
    public static class Colors {

        /**
         * The whole colour object lives under this one key as JSON text.
         */
        private static final String COLORS = "colors";
        private static final String DEFAULT_ERROR_COLOR = "#D32F2F";

        /**
         * A null object clears the stored colours.
         */
        public static void setColors(Context context, JSONObject color) {
            // Putting null removes the key, so getColors then returns null and every colour getter
            // gives its default.
            putString(context, COLORS, color == null ? null : color.toString());
        }

        /**
         * Whether the config gave a colour object.
         */
        public static boolean hasColors(Context context) {
            return getColors(context) != null;
        }

        public static String getStatusBarColor(Context context) {
            return getColor(context, "status_bar", null);
        }

        public static String getNavigationBarColor(Context context) {
            return getColor(context, "navigation_bar", null);
        }

        public static String getToolbarColor(Context context) {
            return getColor(context, "toolbar", null);
        }

        public static String getToolbarTextColor(Context context) {
            return getColor(context, "toolbar_text", null);
        }

        public static String getBaseColor(Context context) {
            return getColor(context, "base", null);
        }

        public static String getBaseTextColor(Context context) {
            return getColor(context, "base_text", null);
        }

        /**
         * Never null: it goes straight into HTML font tags.
         */
        public static String getErrorColor(Context context) {
            return getColor(context, "error", DEFAULT_ERROR_COLOR);
        }

        public static String getAdditionalTextColor(Context context) {
            return getColor(context, "additional_text", null);
        }

        /**
         * Returns null both when nothing is stored and when the stored text is not valid JSON, so
         * hasColors is false in either case.
         */
        private static JSONObject getColors(Context context) {
            String json = getString(context, COLORS, null);
            if (json == null) {
                return null;
            }
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        private static String getColor(Context context, String key, String defValue) {
            JSONObject colors = getColors(context);
            // An empty value counts as missing: with {"base": ""} getBaseColor returns null, and
            // with {} getErrorColor returns "#D32F2F".
            if (colors == null || TextUtils.isEmpty(colors.optString(key))) {
                return defValue;
            }
            return colors.optString(key);
        }
    }

    /**
     * The config's "phone" object: "code" holds the country code digits and "mask" the input
     * mask, where '*' marks a digit and the first ones are filled with the code.
     */
    public static class PhoneMask {

        private static final String CODE = "phone_code";
        private static final String MASK = "phone_mask";
        private static final String DEFAULT_CODE = "7";
        private static final String DEFAULT_MASK = "+*(***)***-**-**";

        /**
         * phone may be null, which restores the defaults.
         */
        public static void setMask(Context context, JSONObject phone) {
            // A null phone puts null under both keys, which removes them, so the getters fall back
            // to "7" and the default mask. A phone object missing only one field stores the
            // default for that field alone.
            prefs(context).edit()
                    .putString(CODE, phone == null ? null : phone.optString("code", DEFAULT_CODE))
                    .putString(MASK, phone == null ? null : phone.optString("mask", DEFAULT_MASK))
                    .apply();
        }

        public static String getMask(Context context) {
            return getString(context, MASK, DEFAULT_MASK);
        }

        public static String getCode(Context context) {
            return getString(context, CODE, DEFAULT_CODE);
        }
    }

    /**
     * The iikoCard settings response, stored whole.
     */
    public static class IikoCardSettings {

        /**
         * The whole response lives under this one key as JSON text.
         */
        private static final String CONFIG = "iiko_card_config";

        public static void setConfig(Context context, JSONObject response) {
            // response must not be null; its text is what every getter below parses.
            putString(context, CONFIG, response.toString());
        }

        /**
         * Never null: a missing or unparsable config gives an empty object, so each getter returns
         * its own default.
         */
        private static JSONObject getConfig(Context context) {
            String json = getString(context, CONFIG, null);
            if (json != null) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new JSONObject();
        }

        /**
         * A colour from the settings, or defValue when it is missing or empty, so the result
         * always suits Color.parseColor.
         */
        private static String getColor(Context context, String key, String defValue) {
            // optString returns "" for a missing key, so a missing and an empty value both take
            // defValue; for example, no "header_color" gives "#FFFFFF".
            String color = getConfig(context).optString(key);
            return TextUtils.isEmpty(color) ? defValue : color;
        }

        public static String getActiveElementsColor(Context context) {
            return getColor(context, "active_elements_color", "#000000");
        }

        public static String getBackgroundColor(Context context) {
            return getColor(context, "background_color", "#FFFFFF");
        }

        public static String getHeaderColor(Context context) {
            return getColor(context, "header_color", "#FFFFFF");
        }

        public static String getNavigationPanelColor(Context context) {
            return getColor(context, "navigation_panel_color", "#FFFFFF");
        }

        public static String getUnselectedButtonColor(Context context) {
            return getColor(context, "unselected_button_color", "#9E9E9E");
        }

        /**
         * May be "" or "null" when the settings have no image.
         */
        public static String getImageUrl(Context context) {
            return getConfig(context).optString("image_url");
        }

        public static String getLogoImageUrl(Context context) {
            return getConfig(context).optString("logo_image_url");
        }

        public static String getOrganizationTitle(Context context) {
            return getConfig(context).optString("organization_title");
        }

        /**
         * 0 check-in by code, 1 barcode only.
         */
        public static int getServiceType(Context context) {
            // optInt gives 0 when the field is missing or not a number, which means check-in by
            // code.
            return getConfig(context).optInt("service_type");
        }

        public static boolean getSmsVerificationEnabled(Context context) {
            // A missing field means verification is on.
            return getConfig(context).optBoolean("sms_verification_enabled", true);
        }

        /**
         * The "promos" array; empty when there is none.
         */
        public static List<Promo> getPromos(Context context) throws IOException {
            // A missing field, or one that is not an array, gives an empty list; a malformed promo
            // makes LoganSquare throw, and the IOException reaches the caller.
            JSONArray promos = getConfig(context).optJSONArray("promos");
            if (promos == null) {
                return new ArrayList<>();
            }
            return LoganSquare.parseList(promos.toString(), Promo.class);
        }
    }
}
