/*
 * Turns each incoming data message into a local notification, first acting on the payload
 * according to its numeric type. Type 1 updates the stored order history and, for some statuses,
 * queues wallet and promo refreshes. Type 4 stores a news item, while types 2 and 3 only pick out
 * text or an order id. The value picked becomes the extra data that NotificationUtil both puts in
 * the tap intent and hashes into the notification id, so pushes with the same extra data replace
 * each other.
 */
package com.jalrafen.coffee_automatization.service;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.notification.NotificationUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase messaging service which takes a Parse notification
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored; only the data payload is read.
        if (remoteMessage.getData().size() > 0) {
            parseNotification(remoteMessage.getData());
        }
    }

    /**
     * Parse a notification
     *
     * @param message Notification message
     */
    private void parseNotification(Map<String, String> message) {
        String extraData = "";
        VolleyRequestQueue mVolleyRequestQueue = VolleyRequestQueue
                .getInstance(getApplicationContext());
        String head = message.get("head");
        String notText = message.get("text");
        String analyticsID = message.get("analytics_id");
        if (analyticsID == null) {
            analyticsID = "";
        }
        // parseBoolean gives true only for "true" in any letter case; a missing key gives false.
        boolean showDifferent = Boolean.parseBoolean(message.get("should_popup"));
        // The "type" key must be present and numeric, since Integer.parseInt throws on null or on
        // non-digits.
        int type = Integer.parseInt(message.get("type"));
        News news;
        OrderHistory orderHistory;
        int status;

        // Analytics record the receipt before any branching, so a push is counted even when it
        // ends early.
        AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.pushScreen, "push_received",
                notText + "|" + analyticsID);

        switch (type) {
            case 1: // Change order status
                extraData = message.get("order_id");
                // Without an order id there is nothing to update, so a simple notification keyed
                // by the text is shown and the parse notification below is skipped.
                if (TextUtils.isEmpty(extraData)) {
                    NotificationUtil.showSimpleNotification(getApplicationContext(),
                            head, notText, analyticsID);
                    return;
                }
                status = Integer.parseInt(message.get("order_status"));
                orderHistory = new OrderHistory();
                // Looks up the stored order with this id; if none matches, the blank OrderHistory
                // created above gets the id and status instead.
                for (OrderHistory order : OrdersHistoryDataBase
                        .readHistoryFromDataBase(getApplicationContext())) {
                    if (order.getOrderID().equals(extraData)) {
                        orderHistory = order;
                        break;
                    }
                }
                orderHistory.setOrderID(extraData);
                orderHistory.setStatus(status);
                switch (status) {
                    case 0:
                        // A time_str in the form yyyy-MM-dd HH:mm:ss is read in the device's time
                        // zone and stored as epoch milliseconds; a value that doesn't match the
                        // pattern is logged and the delivery time is left unchanged.
                        if (message.containsKey("time_str")) {
                            try {
                                orderHistory.setDeliveryTime(new SimpleDateFormat("yyyy-MM-dd " +
                                        "HH:mm:ss").parse(message.get("time_str").toString()).getTime());
                                OrdersHistoryDataBase.updateTimeHistoryDataBase(orderHistory, getApplicationContext());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 5:
                    case 1:
                        // Statuses 5 and 1 re-fetch the wallet balance and promo data; both
                        // requests are only queued here and finish later.
                        mVolleyRequestQueue.add(new WalletBalanceRequest(getApplicationContext()));
                        mVolleyRequestQueue.add(new PromoRequest(getApplicationContext()));
                        break;
                    default:
                        break;
                }
                // The status is saved for every status value, after any delivery time update
                // above.
                OrdersHistoryDataBase.updateStatusHistoryDataBase(orderHistory,
                        getApplicationContext());
                break;
            case 2: // Full text message
                extraData = message.get("full_text");
                break;
            case 3: // Review
                try {
                    // optString returns an empty string when the review has no order_id.
                    extraData = new JSONObject(message.get("review")).optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // News
                news = null;
                try {
                    // news_data is JSON that LoganSquare maps onto News.
                    // Malformed JSON leaves extraData at its initial value, as for a review.
                    news = LoganSquare.parse(message.get("news_data"), News.class);
                    // The news text becomes the extra data, and the item is saved locally before
                    // the notification is built.
                    extraData = news.getText();
                    NewsDatabase.updateOneNews(news, getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Types outside 1–4 arrive here with extraData still empty, so they all share one
        // notification id.
        NotificationUtil.showParseNotification(getApplicationContext(), head, notText, extraData,
                analyticsID, type, showDifferent);
    }
}
