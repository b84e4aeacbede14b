/*
 * Keeps sent orders in one SQLite table behind static, class-synchronized methods. Each call
 * builds its own helper on the application context, does one query, insert or update, and closes
 * the helper in a finally block, so no connection outlives a call. addOrderToHistoryDataBase
 * writes the whole order as JSON plus separate status and time columns. The two update methods
 * later change only those columns, by order id. readHistoryFromDataBase parses the JSON back and
 * lays the column values over it, so callers see the latest pushed status and time.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Local history of the orders sent from this device. One row per order: the order id, the
 * status and the delivery time are columns, because pushes change them later; the order itself,
 * with its items and their modifiers, is kept as its LoganSquare JSON.
 */
public class OrdersHistoryDataBase extends SQLiteOpenHelper {
    private static final String TAG = "OrdersHistoryDataBase";
    private static final String DATABASE_NAME = "orders_history.db";
    /**
     * Raising this number runs onUpgrade on the next open, which drops the table and with it every
     * stored order.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ORDERS = "orders";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ORDER_ID = "order_id";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_DELIVERY_TIME = "delivery_time";
    private static final String COLUMN_ORDER = "order_json";

    /**
     * Private, so instances exist only inside the static methods; the application context keeps a
     * short-lived helper from holding an activity.
     */
    private OrdersHistoryDataBase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is UNIQUE, which is what lets the insert in addOrderToHistoryDataBase replace
        // an earlier row with the same id. On REPLACE, SQLite deletes the old row and inserts a
        // new one, and AUTOINCREMENT gives it a larger _id, so a re-saved order moves to the top
        // of the _id DESC ordering.
        db.execSQL("CREATE TABLE " + TABLE_ORDERS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ORDER_ID + " TEXT UNIQUE, "
                + COLUMN_STATUS + " INTEGER, "
                + COLUMN_DELIVERY_TIME + " INTEGER, "
                + COLUMN_ORDER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        onCreate(db);
    }

    /**
     * Every stored order, newest first. The status and delivery time columns win over the values
     * inside the stored JSON, since pushes update only the columns. Never null.
     */
    public static synchronized List<OrderHistory> readHistoryFromDataBase(Context context) {
        List<OrderHistory> histories = new ArrayList<>();
        OrdersHistoryDataBase helper = new OrdersHistoryDataBase(context);
        // The getters below use indexes 0, 1 and 2, which follow the order of this projection;
        // reordering it would mix up status, time and JSON.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_ORDERS,
                new String[]{COLUMN_STATUS, COLUMN_DELIVERY_TIME, COLUMN_ORDER},
                null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                try {
                    OrderHistory history = LoganSquare.parse(cursor.getString(2), OrderHistory.class);
                    history.setStatus(cursor.getInt(0));
                    history.setDeliveryTime(cursor.getLong(1));
                    histories.add(history);
                } catch (IOException e) {
                    // A row whose JSON cannot be parsed is skipped and logged, so one bad row does
                    // not empty the whole history.
                    Helper.logError(TAG, "unreadable order: " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return histories;
    }

    /**
     * Saves a sent order. An order with an id already stored replaces the earlier row.
     */
    public static synchronized void addOrderToHistoryDataBase(OrderHistory history, Context context) {
        OrdersHistoryDataBase helper = new OrdersHistoryDataBase(context);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_ID, history.getOrderID());
            values.put(COLUMN_STATUS, history.getStatus());
            values.put(COLUMN_DELIVERY_TIME, history.getDeliveryTime());
            // The JSON also carries the status and time as they are at this moment; later updates
            // never touch it, which is why reads take those two values from the columns.
            values.put(COLUMN_ORDER, LoganSquare.serialize(history));
            helper.getWritableDatabase().insertWithOnConflict(TABLE_ORDERS, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException e) {
            Helper.logError(TAG, "order not saved: " + e.getMessage());
        } finally {
            helper.close();
        }
    }

    /**
     * Stores the status of the order with this id. An order that is not in the history is left
     * alone: nothing is inserted for it.
     */
    public static synchronized void updateStatusHistoryDataBase(OrderHistory history, Context context) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, history.getStatus());
        update(history.getOrderID(), values, context);
    }

    /**
     * Stores the delivery time (ms) of the order with this id; unknown orders are left alone.
     */
    public static synchronized void updateTimeHistoryDataBase(OrderHistory history, Context context) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DELIVERY_TIME, history.getDeliveryTime());
        update(history.getOrderID(), values, context);
    }

    private static void update(String orderId, ContentValues values, Context context) {
        OrdersHistoryDataBase helper = new OrdersHistoryDataBase(context);
        try {
            // Matches by order_id; when no row has that id the update changes zero rows and the
            // count is not checked, so nothing is created.
            helper.getWritableDatabase().update(TABLE_ORDERS, values, COLUMN_ORDER_ID + " = ?",
                    new String[]{orderId});
        } finally {
            helper.close();
        }
    }
}
