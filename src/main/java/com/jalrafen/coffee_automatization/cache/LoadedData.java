/*
 * Persists server data as JSON text and turns it back into model objects on read, using
 * LoganSquare both ways. Only the menu is cached in memory: getMenu parses again only when the
 * stored text differs from the text last parsed. Every such parse also rebuilds MenuStoring's
 * category map, so setMenu and getMenu keep MenuStoring in step with storage. Venue and gift reads
 * parse on every call and return a new list. getAdditionalFields combines the module 4 definition
 * from ModulesData with the values kept in UserData.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data loaded from the server (menu, venues, gifts), kept across launches in the "LoadedData"
 * preferences as JSON.
 */
public class LoadedData {

    private static final String PREFS = "LoadedData";

    private static final String MENU = "menu";
    private static final String VENUES = "venues";
    private static final String VENUES_SIZE = "venues_size";
    private static final String GIFTS = "gifts";

    /**
     * The menu parsed from menuJson. Every caller gets this same object while the stored JSON is
     * unchanged, so changes made to its products stay on it.
     */
    private static Menu menu;
    /**
     * The JSON the cached menu came from; getMenu compares the stored text with it to decide
     * whether to parse again.
     */
    private static String menuJson;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the menu JSON (the MENU_URL body, or a serialized Menu) and parses it at once, so
     * MenuStoring holds the new menu's categories.
     */
    public static synchronized void setMenu(Context context, String json) {
        prefs(context).edit().putString(MENU, json).apply();
        // Clearing the cache forces a fresh parse and a MenuStoring refill even when the new JSON
        // equals the old text. apply updates the in-memory preferences at once, so the getMenu
        // call below already reads the new text.
        menu = null;
        getMenu(context);
    }

    /**
     * The stored menu with each group modifier's default choice selected; null when no menu is
     * stored or it cannot be parsed. Each parse also refills MenuStoring with its categories.
     */
    public static synchronized Menu getMenu(Context context) {
        String json = prefs(context).getString(MENU, null);
        if (json == null) {
            return null;
        }
        // A parse failure leaves menu and menuJson as they were, so later calls retry the parse.
        // After setMenu the menu is null, so those calls keep returning null until parseable JSON
        // is stored.
        if (menu == null || !json.equals(menuJson)) {
            try {
                Menu parsed = LoganSquare.parse(json, Menu.class);
                // Defaults are set on the parsed object before it is cached, so no caller ever
                // gets a menu without them.
                for (Category category : parsed.getMenu()) {
                    Menu.setDefaultGroupModifier(category);
                }
                menu = parsed;
                menuJson = json;
                // A new map is made before the categories are put, so categories of an earlier
                // menu do not linger.
                MenuStoring.getInstance().newCategoryMap();
                MenuStoring.getInstance().putCategories(parsed.getMenu());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return menu;
    }

    public static void setVenues(Context context, List<Venue> venues) {
        try {
            prefs(context).edit().putString(VENUES, LoganSquare.serialize(venues, Venue.class)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty when no venues are stored.
     */
    public static List<Venue> getVenues(Context context) {
        String json = prefs(context).getString(VENUES, null);
        List<Venue> venues = null;
        if (json != null) {
            try {
                venues = LoganSquare.parseList(json, Venue.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An absent value and one LoganSquare cannot parse both end here as a new empty ArrayList,
        // so callers never get null.
        return venues == null ? new ArrayList<Venue>() : venues;
    }

    public static void setVenuesSize(Context context, int size) {
        prefs(context).edit().putInt(VENUES_SIZE, size).apply();
    }

    /**
     * Kept apart from the venue list: it defaults to 0 and is not derived from getVenues.
     */
    public static int getVenuesSize(Context context) {
        return prefs(context).getInt(VENUES_SIZE, 0);
    }

    public static void setGifts(Context context, List<Product> gifts) {
        try {
            prefs(context).edit().putString(GIFTS, LoganSquare.serialize(gifts, Product.class)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Products that can be had for gift points; empty when none are stored.
     */
    public static List<Product> getGifts(Context context) {
        String json = prefs(context).getString(GIFTS, null);
        List<Product> gifts = null;
        if (json != null) {
            try {
                gifts = LoganSquare.parseList(json, Product.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gifts == null ? new ArrayList<Product>() : gifts;
    }

    /**
     * The values of the additional profile fields (module 4) as group field -> field -> value,
     * built like the client "groups" of an order; empty when the module is absent.
     */
    public static Map<String, Map<String, Object>> getAdditionalFields(Context context) {
        Map<String, Map<String, Object>> groups = new HashMap<>();
        // The cast holds because ModulesData parses type 4 as AdditionalProfileFields. When the
        // module is absent or unparseable, getModule returns null and the map stays empty.
        AdditionalProfileFields module = (AdditionalProfileFields) ModulesData.getModule(context, 4);
        if (module != null) {
            for (Group group : module.getGroups()) {
                Map<String, Object> fields = new HashMap<>();
                for (Field field : group.getFields()) {
                    // Every field is read with the module's type rather than its own, so values
                    // come back as Integer only when the module type is 2. Because the result is a
                    // map, a repeated group or field name keeps only the last value.
                    fields.put(field.getField(), UserData.getAdditionalField(module.getType(), group.getGroupField(), field.getField(), context));
                }
                groups.put(group.getGroupField(), fields);
            }
        }
        return groups;
    }
}
