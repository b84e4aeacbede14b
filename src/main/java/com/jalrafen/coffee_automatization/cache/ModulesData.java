/*
 * Stores each module as raw text under a key built from its type, and parses it only on read, with
 * getModule choosing the model class by type. Module settings go to a second preferences file
 * through getModuleInfo and setModuleInfo, keyed by type, group and key joined with colons.
 * Nothing is cached: every getModule call parses the stored text again and returns a new object.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type14.Section;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;
import com.jalrafen.coffee_automatization.model.module.type7.MivakoGift;

import java.io.IOException;

/**
 * The company's modules, kept across launches in the "ModulesData" preferences: one text per
 * module type, as ModulesRequest stores it. The user's settings for modules live apart, in
 * "ModulesInfoData", so clearing the modules keeps them.
 */
public class ModulesData {

    private static final String PREFS = "ModulesData";
    private static final String INFO_PREFS = "ModulesInfoData";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Type 4 maps to the key "module_4"; setModule, hasModule and getModule all build keys here,
     * so they always agree.
     */
    private static String key(int type) {
        return "module_" + type;
    }

    public static void clearModules(Context context) {
        // After this, hasModule is false and getModule returns null for every type except 23,
        // which reads FALSE.
        prefs(context).edit().clear().apply();
    }

    public static void setModule(Context context, int type, String value) {
        prefs(context).edit().putString(key(type), value).apply();
    }

    /**
     * True when anything is stored for the type, "" included.
     */
    public static boolean hasModule(Context context, int type) {
        return prefs(context).contains(key(type));
    }

    /**
     * The module parsed for its type: 4 AdditionalProfileFields, 5 GeoPushInfo, 7 MivakoGift,
     * 11 AdditionalOrderFields, 14 List of Section, 18 List of CustomAddressField,
     * 20 SocialNetworks, 23 Boolean (FALSE when absent, never null); any other type gives the
     * stored text. Null when the module is absent or cannot be parsed.
     */
    public static Object getModule(Context context, int type) {
        String value = prefs(context).getString(key(type), null);
        // Boolean.valueOf is true only for "true" in any letter case, so a missing value, "", "1"
        // or "yes" all give FALSE. This check comes before the null test, which is why type 23
        // never returns null.
        if (type == 23) {
            return Boolean.valueOf(value);
        }
        if (value == null) {
            return null;
        }
        try {
            switch (type) {
                case 4:
                    return LoganSquare.parse(value, AdditionalProfileFields.class);
                case 5:
                    return LoganSquare.parse(value, GeoPushInfo.class);
                case 7:
                    return LoganSquare.parse(value, MivakoGift.class);
                case 11:
                    return LoganSquare.parse(value, AdditionalOrderFields.class);
                case 14:
                    return LoganSquare.parseList(value, Section.class);
                case 18:
                    return LoganSquare.parseList(value, CustomAddressField.class);
                case 20:
                    return LoganSquare.parse(value, SocialNetworks.class);
                default:
                    // Types with no model class come back as the stored String, including any the
                    // switch does not list, so callers must cast by the type they asked for.
                    return value;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A user's setting for a module, e.g. (16, "confirm_by_sms", "confirm_by_sms"); "false" when
     * none is stored.
     */
    public static String getModuleInfo(int type, String group, String key, Context context) {
        // The key joins the three parts with colons, e.g. "16:confirm_by_sms:confirm_by_sms", so
        // setModuleInfo must get the same parts for its value to be read here. The default is the
        // text "false", not a boolean.
        return context.getSharedPreferences(INFO_PREFS, Context.MODE_PRIVATE)
                .getString(type + ":" + group + ":" + key, "false");
    }

    public static void setModuleInfo(int type, String group, String key, String value, Context context) {
        context.getSharedPreferences(INFO_PREFS, Context.MODE_PRIVATE).edit()
                .putString(type + ":" + group + ":" + key, value).apply();
    }
}
