/*
 * Keeps company-choice state in one private preferences file: the chosen namespace, load and login
 * flags, the company list as LoganSquare JSON, and a tag set. getProxyList parses the stored list
 * on every call and returns null, not an empty list, when nothing usable is stored, so callers
 * must check for null. The tag set is copied both on write and on read, so the stored set and
 * callers' sets never share an object.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The companies (proxies) to choose from and the chosen one, kept across launches in the
 * "ProxyData" preferences.
 */
public class ProxyData {

    private static final String PREFS = "ProxyData";

    private static final String SELECTED_COMPANY = "selected_company";
    private static final String PROXY_LOADED = "proxy_loaded";
    private static final String LOGIN = "login";
    private static final String PROXY_LIST = "proxy_list";
    private static final String PROXY_CHOICE = "proxy_choice";
    private static final String SELECTED_TAGS = "selected_tags";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Namespace of the chosen company, sent as the Namespace header; "" when none is chosen.
     */
    public static String getSelectedCompany(Context context) {
        return prefs(context).getString(SELECTED_COMPANY, "");
    }

    public static void setSelectedCompany(Context context, String namespace) {
        prefs(context).edit().putString(SELECTED_COMPANY, namespace).apply();
    }

    public static boolean getProxyLoaded(Context context) {
        return prefs(context).getBoolean(PROXY_LOADED, false);
    }

    public static void setProxyLoaded(Context context, boolean loaded) {
        prefs(context).edit().putBoolean(PROXY_LOADED, loaded).apply();
    }

    public static boolean getLogin(Context context) {
        return prefs(context).getBoolean(LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        prefs(context).edit().putBoolean(LOGIN, login).apply();
    }

    /**
     * Null when no list is stored.
     */
    public static List<Proxy> getProxyList(Context context) {
        String json = prefs(context).getString(PROXY_LIST, null);
        if (json == null) {
            return null;
        }
        try {
            return LoganSquare.parseList(json, Proxy.class);
        } catch (IOException e) {
            e.printStackTrace();
            // A parse failure returns null just as an absent list does, so callers cannot tell the
            // two cases apart.
            return null;
        }
    }

    public static void setProxyList(Context context, List<Proxy> proxies) {
        try {
            prefs(context).edit().putString(PROXY_LIST, LoganSquare.serialize(proxies, Proxy.class)).apply();
        } catch (IOException e) {
            // If serializing throws, apply is never reached and the previously stored list stays
            // as it was.
            e.printStackTrace();
        }
    }

    public static boolean getProxyChoice(Context context) {
        return prefs(context).getBoolean(PROXY_CHOICE, false);
    }

    /**
     * A copy of the saved tags, free to change; null when none were saved.
     */
    public static Set<String> getSelectedTagsSet(Context context) {
        Set<String> tags = prefs(context).getStringSet(SELECTED_TAGS, null);
        // The set getStringSet returns is not to be changed by callers, so the copy is what makes
        // the result free to change.
        return tags == null ? null : new HashSet<>(tags);
    }

    public static void setSelectedTagsSet(Context context, Set<String> tags) {
        // tags must not be null, since HashSet cannot copy null. The copy keeps later changes to
        // the caller's set from reaching the stored preferences.
        prefs(context).edit().putStringSet(SELECTED_TAGS, new HashSet<>(tags)).apply();
    }
}
