/*
 * Opens product links the way a browser would and checks the product card that results: adding the
 * product to the order, extras in their popup, and cancelling a remainders load. The open helper
 * resolves each link through the package manager, so the manifest's link filter and export flag
 * are exercised before ProductActivity is built with that intent. The last test stops Volley's
 * queue to hold a request open while it is cancelled.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A product link opens the product's card; the card's modifiers and remainders. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    /** Opens the link as a browser would: the system picks the activity that accepts it. */
    private static Activity open(String link) {
        // CATEGORY_BROWSABLE with MATCH_DEFAULT_ONLY matches only activities that accept the
        // default and browsable categories, as a link tapped in a browser needs.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        // The link must resolve to an exported activity, and the message names the link that
        // failed.
        assertTrue(link, info != null && info.activityInfo.exported);
        view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // ProductActivity is built directly, so the resolve check above is what ties the link to a
        // screen.
        return Robolectric.buildActivity(ProductActivity.class, view).setup().get();
    }

    @Test
    public void linkOpensTopLevelAndNestedProductsAndBackGoesToTheMainScreen() throws Exception {
        startMain();
        // The pairs are a top-level product and one nested in a category, each with the title its
        // card must show.
        String[][] products = {{"301", "Croissant"}, {"104", "Latte"}};
        for (int i = 0; i < products.length; i++) {
            Activity card = open("http://shop.example/products/" + products[i][0]);
            String text = visibleText(root(card));
            assertTrue(text, text.contains(products[i][1]));
            click(root(card), R.id.price_button);
            List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
            // Each pass adds one item, so after pass i there are i + 1 items, and item i is this
            // product.
            assertEquals(i + 1, items.size());
            assertEquals(products[i][0], items.get(i).getItemID());
            // Back from a card opened by link leads to the main screen.
            card.onBackPressed();
            startedNext(MainActivity.class);
        }
        // An id missing from the menu finishes the card at once.
        assertTrue(open("http://shop.example/products/999").isFinishing()); // no such product in the menu
    }

    @Test
    public void extrasConfirmedInTheirPopupShowInTheSummaryWithThePickedGroupChoices() throws Exception {
        startMain();
        Activity card = open("http://shop.example/products/104"); // Latte: Small and Cow's milk by default
        tap(root(card), "Extras");
        Dialog extras = dialog();
        tap(root(extras), "Vanilla syrup");
        // Only confirming with OK adds the syrup, and the summary then also lists the group
        // defaults.
        click(root(extras), R.id.ok_button);
        View summary = card.findViewById(R.id.container);
        assertTrue(summary.isShown());
        String text = visibleText(summary);
        assertTrue(text, text.contains("Vanilla syrup x1") && text.contains("Small") && text.contains("Cow's milk"));
        // Medium is a group choice that was not picked, so it must not appear in the summary.
        assertFalse(text, text.contains("Medium"));
    }

    @Test
    public void cancelledRemaindersLoadingShowsNoVenues() throws Exception {
        StubServer.enableModule(10);
        startMain();
        Activity card = open("http://shop.example/products/301");
        // Volley's threads stop, so the remainders request stays pending while the user cancels.
        RequestQueue queue = VolleyRequestQueue.getInstance(card).getQueue();
        queue.stop();
        // Waiting until no dispatcher thread is alive ensures the request cannot be answered
        // before the cancel.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher));
        card.findViewById(R.id.remainders_button).performClick();
        shownDialog().cancel(); // the loading dialog
        // Idling runs the pending main-looper work so the cancel is handled before the queue
        // restarts. After the restart the request can complete, and its answer must not open the
        // venues.
        idle();
        queue.start();
        idle();
        // No dialog at all means the late answer showed nothing after the cancel.
        assertNull(shownDialog());
    }
}
