/*
 * Test helper that runs the app's real activities and network code on Robolectric's main looper.
 * Every wait goes through idleUntil or settleUntil, which run queued main-thread work and sleep
 * briefly in turn, so Volley's threads can post their answers. await wraps these waits with a
 * 20-second limit and fails the test when it runs out. Activities start only when a test asks, by
 * taking the app's next started intent, and screens are read and tapped by the text their shown
 * TextViews carry.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.StatusRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android would under Robolectric: starts the activities the app itself starts, idles the main
 * looper while Volley talks to the stand-in backend, reads what a screen shows and taps it as a user would.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stand-in backend and points the app at it: call before any app class reads Finals. */
    public static void startServer() {
        StubServer.start();
    }

    /** What a device has and Robolectric leaves empty: the device's Android id. */
    public static void setUpDevice() {
        // A fixed value, so every run sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
    }

    /**
     * Before each test: a fresh stand-in backend, the device, and the static state a new app process starts from
     * (app config not loaded, no request headers, an empty basket, the card-binding stand-in declining).
     */
    public static void freshStart() {
        StubServer.reset();
        setUpDevice();
        // These fields are static, so they outlive the previous test's activities and must be
        // reset by hand.
        SplashActivity.appConfigLoaded = false;
        PrettyBaseRequest.CLIENT_ID_VALUE = null;
        PrettyBaseRequest.TOKEN_VALUE = null;
        StaticData.getInstance().setOrder(null);
        PaymentManager.setBindingApproved(false);
    }

    /** Idles the main looper until the condition holds; false when it does not within the time. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Each round idles first and then checks, so the condition is always tested at least once,
        // even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The pause lets Volley's network and delivery threads post their results to the
            // looper for the next idle.
            Thread.sleep(20);
        }
    }

    /** Idles until the condition holds, and fails when it does not. */
    public static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(idleUntil(condition, 20000));
    }

    /** Lets the main looper run what the last action queued, and Volley answer. */
    public static void idle() throws Exception {
        // The condition never holds, so this always idles for about half a second; the false
        // result is ignored.
        idleUntil(() -> false, 500);
    }

    /** Starts the activity the app last asked for (as the system would), or returns null when it asked for none. */
    public static ActivityController<? extends Activity> startNext() {
        // Robolectric hands out each started intent once, so a second call returns the next one,
        // or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no explicit component is taken from the queue but yields null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a launch would.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity of this type and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startedNext(Class<T> type) throws Exception {
        // An array holder, because the lambda can capture only effectively final variables but
        // must pass the controller out.
        final ActivityController<?>[] next = new ActivityController<?>[1];
        assertTrue(type.getSimpleName() + " was not started", idleUntil(() -> (next[0] = startNext()) != null, 20000));
        // When the check fails, the message names the class that actually started.
        assertTrue(next[0].get().getClass().getName(), type.isInstance(next[0].get()));
        return (ActivityController<T>) next[0];
    }

    /** The launcher activity, then what it starts, until the main screen is up. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return startedNext(MainActivity.class);
    }

    /** The dialog on top, when one is showing. */
    public static Dialog shownDialog() {
        // The latest dialog may already be dismissed; only a showing one counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog to show and returns it. */
    public static Dialog dialog() throws Exception {
        await(() -> shownDialog() != null);
        return shownDialog();
    }

    /** The top view of the activity's (or dialog's) window. */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The shown views of this type under the view (itself included), depth first. */
    public static <T> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // isShown also checks the ancestors, so a hidden parent hides its whole subtree and the
        // recursion stops there.
        if (view.isShown()) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView shown : shown(view, TextView.class)) {
            // Empty TextViews are left out, so the result has no blank lines.
            if (shown.getText().length() > 0) {
                text.append(shown.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** The first shown TextView under the view that shows the text, or null. */
    public static TextView find(View view, String text) {
        for (TextView shown : shown(view, TextView.class)) {
            // contentEquals takes any CharSequence, so styled text matches by its characters.
            if (text.contentEquals(shown.getText())) {
                return shown;
            }
        }
        return null;
    }

    /** Taps the row, list item or button that shows the text, once it shows. */
    public static void tap(View root, String text) throws Exception {
        View[] found = new View[1];
        assertTrue(text, idleUntil(() -> (found[0] = find(root, text)) != null, 20000));
        View view = found[0];
        // Climbs from the label to the first clickable ancestor, but stops at a direct child of an
        // AdapterView, since that row's clicks go through the list.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // The row is clicked through the AdapterView, so the item click listener gets the
            // row's position and id.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // performClick returns true only when a click listener ran, so a label with no handler
            // fails the test.
            assertTrue(text, view.performClick());
        }
        idle();
    }

    /** Clicks the view with this id once it is shown and enabled (e.g. after a validation). */
    public static void click(View root, int id) throws Exception {
        // The view is looked up once and must exist; only its shown and enabled state is waited
        // for.
        View view = root.findViewById(id);
        await(() -> view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    /** Opens the main screen's drawer, taps the item's row and lets the drawer close, which shows the item's screen. */
    public static void openFromDrawer(Activity main, int itemId) throws Exception {
        View window = root(main);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        drawer.openDrawer(GravityCompat.START);
        // The drawer moves only as frames are drawn, so this uses settleUntil rather than
        // idleUntil.
        assertTrue(settleUntil(window, () -> drawer.isDrawerOpen(GravityCompat.START), 5000));
        // The rows are a list that lays out only what fits: scroll down to the item, as a user would.
        String title = navigation.getMenu().findItem(itemId).getTitle().toString();
        // At most 20 scrolls of 100 px; an item that still is not found makes tap's wait fail.
        for (int i = 0; find(navigation, title) == null && i < 20; i++) {
            navigation.getChildAt(0).scrollBy(0, 100);
            // A short settle lets the scrolled list lay out its new rows before the next find.
            settleUntil(window, () -> false, 50);
        }
        tap(navigation, title);
        assertTrue(settleUntil(window, () -> !drawer.isDrawerVisible(GravityCompat.START), 5000));
        // Runs whatever closing the drawer left queued before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like idleUntil, but the looper's clock moves on and the window is drawn, as a device's frames would: the drawer
     * slides only as it is drawn.
     */
    private static boolean settleUntil(View window, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // A bitmap cannot have a zero size, so a window not yet measured still gets a 1x1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before anything runs, so one that already holds returns at once
        // without moving the clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper's clock 50 ms, so animations timed by it advance, and
            // then draws a frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
            Thread.sleep(10);
        }
        return true;
    }

    /** Sends the request through the app's queue and idles the main looper until Volley has finished it. */
    public static void send(Request<?> request) throws Exception {
        RequestQueue queue = VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getQueue();
        boolean[] finished = new boolean[1];
        // Matches this request by identity; |= keeps the flag set once this request finishes,
        // whatever finishes after it.
        RequestQueue.RequestFinishedListener<Object> listener = r -> finished[0] |= r == request;
        queue.addRequestFinishedListener(listener);
        // Sent through VolleyRequestQueue's add, as the app sends its own requests, rather than
        // straight to the raw queue.
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).add(request);
        await(() -> finished[0]);
        // Removed so listeners from earlier sends do not pile up on the shared queue.
        queue.removeRequestFinishedListener(listener);
    }

    /**
     * Sends one piece of a menu product as a takeaway order from venue 1, paid in cash (and this much from the
     * wallet) and ready in the given minutes, through OrderPostRequest, and returns the server's answer once the
     * status request the app sends after it has come back too.
     */
    public static JSONObject placeOrder(Context context, String itemId, String title, double price, int readyInMinutes,
                                        double fromWallet) throws Exception {
        CurrentOrderItem item = new CurrentOrderItem();
        item.setItemID(itemId);
        item.setTitle(title);
        item.setPrice(price);
        item.setQuantity(1);
        CurrentOrder order = new CurrentOrder();
        order.addItem(item);
        // Holds either the response or the VolleyError, so the assertion below prints the error
        // when the order fails.
        Object[] answer = new Object[1];
        boolean[] statusAsked = new boolean[1];
        // Registered before the order is sent, so a status request that finishes during send is
        // not missed.
        RequestQueue.RequestFinishedListener<Object> statusListener = request -> statusAsked[0] |= (Object) request instanceof StatusRequest;
        RequestQueue queue = VolleyRequestQueue.getInstance(context).getQueue();
        queue.addRequestFinishedListener(statusListener);
        // The ready time is given in Unix seconds: 15 minutes adds 900 to the current second.
        send(new OrderPostRequest(context, new OrderPostCallback() {
            @Override
            public void successResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void errorResponse(VolleyError error) {
                answer[0] = error;
            }
        }, order, "1", 0, 0, null, System.currentTimeMillis() / 1000 + readyInMinutes * 60L,
                CompanyData.getDeliveryTypes(context), fromWallet, new HashMap<>(), new HashMap<>()));
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof JSONObject);
        // The app asks for the new order's status next; its answer is in before anything else happens to the order.
        await(() -> statusAsked[0]);
        queue.removeRequestFinishedListener(statusListener);
        return (JSONObject) answer[0];
    }

    /** Draws the view into a PNG file. */
    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the parent folder, such as target/screens, on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
