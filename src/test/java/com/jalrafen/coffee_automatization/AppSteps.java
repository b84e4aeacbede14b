package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.StatusRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests take: start the app up to its main screen and go to a drawer item as a user would, and send an
 * order through the app's own OrderPostRequest.
 */
public final class AppSteps {
    private AppSteps() {
    }

    /**
     * Like AppDriver.idleUntil, but the looper's clock moves on and the window is drawn, as a device's frames would:
     * the drawer slides only as it is drawn.
     */
    private static boolean settleUntil(View window, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
            Thread.sleep(10);
        }
        return true;
    }

    /** The activity the app last asked for, started as the system would, or null. */
    private static ActivityController<? extends Activity> next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity, then what it starts, until the main screen is up. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return startedNext(MainActivity.class);
    }

    /** Waits for the app to start an activity of this type and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startedNext(Class<T> type) throws Exception {
        final ActivityController<?>[] next = new ActivityController<?>[1];
        assertTrue(type.getSimpleName() + " was not started", AppDriver.idleUntil(() -> (next[0] = next()) != null, 20000));
        assertTrue(next[0].get().getClass().getName(), type.isInstance(next[0].get()));
        return (ActivityController<T>) next[0];
    }

    /** Opens the drawer, taps the item's row and lets the drawer close, which shows the item's screen. */
    public static void openFromDrawer(Activity main, int itemId) throws Exception {
        View window = main.getWindow().getDecorView();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        drawer.openDrawer(GravityCompat.START);
        assertTrue(settleUntil(window, () -> drawer.isDrawerOpen(GravityCompat.START), 5000));
        // The rows are a list that lays out only what fits: scroll down to the item, as a user would.
        String title = navigation.getMenu().findItem(itemId).getTitle().toString();
        View row = rowWithText(navigation, title);
        for (int i = 0; row == null && i < 20; i++) {
            navigation.getChildAt(0).scrollBy(0, 100);
            settleUntil(window, () -> false, 50);
            row = rowWithText(navigation, title);
        }
        assertTrue("No drawer row shows " + title, row != null);
        row.performClick();
        assertTrue(settleUntil(window, () -> !drawer.isDrawerVisible(GravityCompat.START), 5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable row (or the view itself) that shows this text. */
    private static View rowWithText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        final Object[] answer = new Object[1];
        final boolean[] statusAsked = new boolean[1];
        RequestQueue.RequestFinishedListener<Object> statusListener = request -> statusAsked[0] |= (Object) request instanceof StatusRequest;
        VolleyRequestQueue.getInstance(context).getQueue().addRequestFinishedListener(statusListener);
        VolleyRequestQueue.getInstance(context).add(new OrderPostRequest(context, new OrderPostCallback() {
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
        assertTrue(AppDriver.idleUntil(() -> answer[0] != null, 20000));
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof JSONObject);
        // The app asks for the new order's status next; its answer is in before anything else happens to the order.
        assertTrue(AppDriver.idleUntil(() -> statusAsked[0], 20000));
        VolleyRequestQueue.getInstance(context).getQueue().removeRequestFinishedListener(statusListener);
        return (JSONObject) answer[0];
    }
}
