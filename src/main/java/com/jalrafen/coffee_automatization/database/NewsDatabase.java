/*
 * Keeps news items that arrive by push in a SQLite table. Each row holds the item's id and its
 * whole LoganSquare JSON, and the autoincrement key keeps rows in insertion order. Pushes go
 * through updateOneNews, which replaces a known id or appends. Other code reads everything with
 * readAllNews, changes counters on the objects, and writes the full list back with updateNews. All
 * methods are static and synchronized on the class, and each opens and closes its own helper.
 * Parse and serialize failures are logged, not thrown.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * News received by push. Each item is kept as its LoganSquare JSON, together with its show
 * counters (launches seen, times shown, shown in this session), in the order it arrived.
 */
public class NewsDatabase extends SQLiteOpenHelper {
    private static final String TAG = "NewsDatabase";
    private static final String DATABASE_NAME = "news.db";
    /**
     * Raising this makes onUpgrade drop all stored news.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NEWS = "news";
    /**
     * This AUTOINCREMENT key is the sort order, so readAllNews returns items in arrival order.
     */
    private static final String COLUMN_ID = "_id";
    /**
     * The id is copied out of the JSON so updateOneNews can match rows by id without parsing each
     * one.
     */
    private static final String COLUMN_NEWS_ID = "news_id";
    private static final String COLUMN_NEWS = "news_json";

    private NewsDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NEWS_ID + " TEXT, "
                + COLUMN_NEWS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration, so stored news and their counters are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        onCreate(db);
    }

    /**
     * Every stored news item, oldest first. Never null.
     */
    public static synchronized List<News> readAllNews(Context context) {
        List<News> newsList = new ArrayList<>();
        NewsDatabase helper = new NewsDatabase(context);
        // Results are ordered by _id, so the oldest comes first. Once updateNews rewrites the
        // table, the order becomes that of the list passed in.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_NEWS, new String[]{COLUMN_NEWS},
                null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                // This inner try means one unparsable row is logged and skipped while the rest are
                // still returned.
                try {
                    newsList.add(LoganSquare.parse(cursor.getString(0), News.class));
                } catch (IOException e) {
                    Helper.logError(TAG, "unreadable news: " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return newsList;
    }

    /**
     * Writes the whole list back in place of the stored one, counters included. Callers pass the
     * list they read with readAllNews, changed.
     */
    public static synchronized void updateNews(List<News> newsList, Context context) {
        NewsDatabase helper = new NewsDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the reinserts run in one transaction, so a failure partway through leaves
        // the old rows untouched.
        db.beginTransaction();
        try {
            // Everything is deleted first, so any item left out of newsList is gone afterwards and
            // an empty list empties the table.
            db.delete(TABLE_NEWS, null, null);
            for (News news : newsList) {
                db.insert(TABLE_NEWS, null, toValues(news));
            }
            // Reached only if every item serialized. An IOException skips this call, and
            // endTransaction then rolls back.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            Helper.logError(TAG, "news not saved: " + e.getMessage());
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * Stores one news item from a push. An item whose id is already stored is replaced, counters
     * included, so a news item sent again is shown again; any other item is added at the end.
     */
    public static synchronized void updateOneNews(News news, Context context) {
        NewsDatabase helper = new NewsDatabase(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = toValues(news);
            // update returns the number of rows changed, so 0 means the id is new and the item is
            // appended. An item without an id can never match and is always appended.
            if (news.getId() == null || db.update(TABLE_NEWS, values, COLUMN_NEWS_ID + " = ?",
                    new String[]{news.getId()}) == 0) {
                db.insert(TABLE_NEWS, null, values);
            }
        } catch (IOException e) {
            Helper.logError(TAG, "news not saved: " + e.getMessage());
        } finally {
            helper.close();
        }
    }

    /**
     * Takes the id column and the JSON from the same News object, so the two stay in step. Any
     * IOException from serialization goes to the caller, which logs it.
     */
    private static ContentValues toValues(News news) throws IOException {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NEWS_ID, news.getId());
        values.put(COLUMN_NEWS, LoganSquare.serialize(news));
        return values;
    }
}
