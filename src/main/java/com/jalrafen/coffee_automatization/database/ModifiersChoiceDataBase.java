/*
 * Saves and restores the modifiers chosen for each product in a small SQLite table keyed by
 * product id. Both public methods are static and synchronized on the class. Each one opens a fresh
 * helper, runs one write or query, and closes the helper, so no connection stays open between
 * calls. A write serializes the two lists to JSON with LoganSquare and replaces any earlier row,
 * and a read parses them back into a bare Product. Serialization and parse failures are logged and
 * swallowed rather than thrown.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The modifiers the user last chose for each product: one row per product id holding its group
 * modifiers (with the choice counts) and single modifiers (with their counts) as JSON.
 */
public class ModifiersChoiceDataBase extends SQLiteOpenHelper {
    private static final String TAG = "ModifiersChoiceDataBase";
    private static final String DATABASE_NAME = "modifiers_choice.db";
    /**
     * Raising this runs onUpgrade, which drops every saved choice.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CHOICES = "choices";
    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_GROUP_MODIFIERS = "group_modifiers";
    private static final String COLUMN_SINGLE_MODIFIERS = "single_modifiers";

    /**
     * Private, so instances are made only inside the static methods. The application context is
     * used so the helper does not keep an activity alive.
     */
    private ModifiersChoiceDataBase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making product_id the PRIMARY KEY is what lets CONFLICT_REPLACE in addChoiceDataBase
        // overwrite the earlier row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_CHOICES + " ("
                + COLUMN_PRODUCT_ID + " TEXT PRIMARY KEY, "
                + COLUMN_GROUP_MODIFIERS + " TEXT, "
                + COLUMN_SINGLE_MODIFIERS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: an upgrade discards all saved choices and recreates an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHOICES);
        onCreate(db);
    }

    /**
     * Saves the product's modifier choices in place of the earlier ones. Null entries (modifiers
     * of an old order that the menu no longer has) and null lists are saved as nothing.
     */
    public static synchronized void addChoiceDataBase(String productId, List<GroupModifier> groupModifiers,
                                                      List<SingleModifier> singleModifiers, Context context) {
        ModifiersChoiceDataBase helper = new ModifiersChoiceDataBase(context);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, productId);
            // Nulls are filtered out before serializing, so a null list is stored as an empty JSON
            // array rather than as SQL NULL.
            values.put(COLUMN_GROUP_MODIFIERS, LoganSquare.serialize(withoutNulls(groupModifiers), GroupModifier.class));
            values.put(COLUMN_SINGLE_MODIFIERS, LoganSquare.serialize(withoutNulls(singleModifiers), SingleModifier.class));
            // Because the product id is the primary key, replace deletes the old row and inserts
            // this one. For example, saving product "42" twice leaves one row holding the second
            // pair of lists.
            helper.getWritableDatabase().insertWithOnConflict(TABLE_CHOICES, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException e) {
            Helper.logError(TAG, "choice not saved: " + e.getMessage());
        } finally {
            // The helper is closed on every path, including after a logged IOException, so each
            // call opens and closes the database exactly once.
            helper.close();
        }
    }

    /**
     * The saved choices of the product as a Product carrying only its id and the saved modifier
     * lists, or null when nothing is saved for it.
     */
    public static synchronized Product readProduct(String productId, Context context) {
        ModifiersChoiceDataBase helper = new ModifiersChoiceDataBase(context);
        // Selects the two JSON columns in this order, and the getString(0) and getString(1) calls
        // below depend on it.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_CHOICES,
                new String[]{COLUMN_GROUP_MODIFIERS, COLUMN_SINGLE_MODIFIERS},
                COLUMN_PRODUCT_ID + " = ?", new String[]{productId}, null, null, null);
        try {
            // No row for this id means no saved choice, which is reported as null rather than as
            // an empty Product.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the id and the two modifier lists are set, and every other field keeps whatever
            // a new Product holds.
            Product product = new Product();
            product.id = productId;
            product.setGroupModifiers(LoganSquare.parseList(cursor.getString(0), GroupModifier.class));
            product.setSingleModifiers(LoganSquare.parseList(cursor.getString(1), SingleModifier.class));
            return product;
        } catch (IOException e) {
            Helper.logError(TAG, "unreadable choice: " + e.getMessage());
            // A row whose JSON cannot be parsed is treated as if nothing were saved.
            return null;
        } finally {
            // The cursor is closed before the helper, on every return path.
            cursor.close();
            helper.close();
        }
    }

    /**
     * Always returns a new list, which is empty for a null input. For example, [a, null, b]
     * becomes [a, b], and the input list is left unchanged.
     */
    private static <T> List<T> withoutNulls(List<T> list) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
