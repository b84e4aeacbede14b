/*
 * Feeds data messages to the app's messaging service the way Firebase would, then checks what
 * follows: the notification, what its tap starts, and the screens that read what the push stored.
 * push packs key/value strings into an intent and starts MyFirebaseMessagingService under
 * Robolectric, and shownNotification then requires exactly one notification in the shadowed
 * manager. The stub server is started once for the class and freshStart runs before each test.
 * Orders placed through placeOrder are known to the server by the order_id it returns, and later
 * pushes refer to that id.
 */
package com.jalrafen.coffee_automatization.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as Firebase hands them to the app: the service started with the data message as string extras. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @BeforeClass
    public static void startServer() {
        // Once per class, so every test below places and reads orders on the same server, which
        // StubServer.order queries directly.
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void orderPushesChangeTheTimeAndStatusTheHistoryShows() throws Exception {
        Activity main = startMain().get();
        JSONObject placed = placeOrder(main, "301", "Croissant", 150, 30, 0);
        // The history row is written by hand with the same item, price and server-given number,
        // because placeOrder alone does not go through the order screen that would store it.
        storeAsTheOrderScreenDoes(main, placed);
        String orderId = placed.getString("order_id");

        // Status 0 with time_str sets the ready time; traced through, "2031-05-04 13:45:00" must
        // later show in the history row as "04 May 2031, 13:45".
        push("type", "1", "order_id", orderId, "order_status", "0", "time_str", "2031-05-04 13:45:00",
                "head", "Corner Coffee", "text", "Your order will be ready at 13:45");
        // A second push for the same order must replace the first notification rather than add
        // one, since shownNotification demands exactly one, carrying this later text.
        push("type", "1", "order_id", orderId, "order_status", "1", "head", "Corner Coffee", "text", "Your order is ready");
        assertEquals("Your order is ready", shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        openFromDrawer(main, R.id.drawer_item_history);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Still one row: both pushes must update the stored order, not add entries.
        assertEquals(1, list.getChildCount());
        String row = visibleText(list.getChildAt(0));
        // The row must begin with the number line, then the date and time taken from time_str,
        // then a line break; startsWith leaves the rest of the row unchecked.
        assertTrue(row, row.startsWith(main.getString(R.string.history_order_number, placed.getString("number")) + ", 04 May 2031, 13:45\n"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = startedNext(HistoryOrderActivity.class).get();
        // Status 1 from the second push must reach the order screen as the done status text.
        assertEquals(main.getString(R.string.order_status_done),
                ((TextView) order.findViewById(R.id.history_order_status)).getText().toString());
    }

    @Test
    public void newsPushIsKeptAndShownWhenItsNotificationOpensTheApp() throws Exception {
        // The news arrives as a JSON string inside news_data; repeat_every 1 and repeat_count 2
        // drive the later launches counted below.
        push("type", "4", "head", "Corner Coffee", "text", "Pumpkin latte is back",
                "news_data", "{\"id\":\"7\",\"title\":\"Pumpkin latte\",\"text\":\"Pumpkin latte is back until November.\","
                        + "\"repeat_every\":1,\"repeat_count\":2}");
        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent, so starting
        // SplashActivity with it stands for a tap.
        Intent tap = shadowOf(shownNotification().contentIntent).getSavedIntent();

        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // Splash must hand on to MainActivity, which is expected to show the news in a dialog.
        Activity main = startedNext(MainActivity.class).get();
        String shown = visibleText(root(dialog()));
        assertTrue(shown, shown.contains("Pumpkin latte\nPumpkin latte is back until November.\n"));

        // The news screen keeps it in its news tab.
        dialog().dismiss();
        openFromDrawer(main, R.id.drawer_item_actions);
        shown = visibleText(root(main));
        assertTrue(shown, shown.contains("Pumpkin latte\nPumpkin latte is back until November.\n"));

        // Later launches show it repeat_count times: each OK is counted, also when the dialog is gone before the
        // background task writes the count.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, which lets the test choose when
        // the count write runs relative to the click.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Two launches for repeat_count 2; each must offer the dialog whose button is clicked.
        for (int launch = 0; launch < 2; launch++) {
            startMain();
            background.runAll();
            dialog().findViewById(R.id.button).performClick();
            // The main looper is idled after the click, so the dialog is handled before the second
            // runAll releases the queued background work.
            idle();
            background.runAll();
        }
        startMain();
        background.runAll();
        idle();
        // After two counted OKs a third launch must show no dialog at all.
        assertNull(shownDialog());
    }

    @Test
    public void reviewPushAsksForAReviewOfTheOrderAndSendsIt() throws Exception {
        Activity first = startMain().get();
        String orderId = placeOrder(first, "301", "Croissant", 150, 0, 0).getString("order_id");
        // The order to review is named by id inside a JSON string under review.
        push("type", "3", "review", "{\"order_id\":\"" + orderId + "\"}", "head", "Corner Coffee",
                "text", "How was your croissant?");
        Intent tap = shadowOf(shownNotification().contentIntent).getSavedIntent();

        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        startedNext(MainActivity.class);
        // Cast to the support AlertDialog so getButton can reach the positive button below.
        AlertDialog review = (AlertDialog) dialog();
        assertTrue(visibleText(root(review)).contains(first.getString(R.string.how_was_your_order)));
        ((RatingBar) review.findViewById(R.id.dialog_fragment_review_rating_food)).setRating(5);
        ((RatingBar) review.findViewById(R.id.dialog_fragment_review_rating_service)).setRating(4);
        ((EditText) review.findViewById(R.id.dialog_fragment_review_edit_text)).setText("Still warm");
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // await keeps checking until the thank-you toast is the latest one, which marks the review
        // as sent.
        await(() -> first.getString(R.string.thank_you_for_review).equals(ShadowToast.getTextOfLatestToast()));
        // The stub server's copy of the order must now hold both ratings and the comment; delta 0
        // means the ratings match exactly.
        JSONObject got = new JSONObject(StubServer.order(orderId)).getJSONObject("review");
        assertEquals(5, got.getDouble("food"), 0);
        assertEquals(4, got.getDouble("service"), 0);
        assertEquals("Still warm", got.getString("comment"));
    }

    @Test
    public void eachShownPushKeepsItsOwnTapAlsoAfterANewsPushThatCannotBeRead() throws Exception {
        push("type", "2", "full_text", "Open until 22:00 this week.", "head", "Corner Coffee", "text", "Longer hours");
        // news_data is cut off mid-object, so it cannot be parsed as JSON; the push must still be
        // shown and tappable.
        push("type", "4", "news_data", "{\"id\":\"8\",\"title\":", "head", "Corner Coffee", "text", "Pumpkin latte is back");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Both pushes must be shown: the unreadable news does not stop its own notification.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // Each PendingIntent is sent in turn and must start an activity whose push_body equals
            // that notification's own text, so the two taps cannot share one intent.
            notification.contentIntent.send();
            assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(
                    RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("push_body"));
        }
    }

    /** The data message, as Firebase delivers it: a start of the app's messaging service. */
    private static void push(String... keysAndValues) {
        // Arguments go in as key, value pairs; an odd count fails on keysAndValues[i + 1] with
        // ArrayIndexOutOfBoundsException.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create() then startCommand(0, 1) hands the intent to the service's onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static Notification shownNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification is up, which is also how callers check that a
        // repeated push did not add a second.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** The order as OrderFragment keeps it in the history once the server has taken it. */
    private static void storeAsTheOrderScreenDoes(Context context, JSONObject placed) throws Exception {
        OrderHistoryItem item = new OrderHistoryItem();
        // Same item as the placed order: id 301, Croissant, price 150, one piece, giving total
        // 150.
        item.setId("301");
        item.setTitle("Croissant");
        item.setPrice(150);
        item.setQuantity(1);
        OrderHistory history = new OrderHistory();
        history.setOrderID(placed.getString("order_id"));
        history.setNumber(placed.getString("number"));
        // Status 0 is the stored starting point that the status pushes later change.
        history.setStatus(0);
        history.setTotal(150);
        history.setPaymentType(0);
        history.setVenueID("1");
        history.setDeliveryType(0);
        // delivery_time is parsed as yyyy-MM-dd HH:mm:ss in the default time zone and stored as
        // epoch milliseconds; any other format throws ParseException.
        history.setDeliveryTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(placed.getString("delivery_time")).getTime());
        history.setItems(Collections.singletonList(item));
        OrdersHistoryDataBase.addOrderToHistoryDataBase(history, context);
    }
}
