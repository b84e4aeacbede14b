/*
 * Taps through MainActivity's menu with the AppDriver helpers against StubServer and checks the
 * product screen and the basket. One test builds a product with modifiers and checks its line in
 * the StaticData order. Three open the product screen from a link or a basket item and check that
 * an id missing from the menu brings back the category page. The last stops the Volley queue so a
 * loading dialog can be cancelled before its reply arrives. linkedMain starts the app once before
 * building the linked activity.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        // The order checked below lives in a singleton, so each test needs the reset first.
        freshStart();
    }

    @Test
    public void productWithModifiersGoesIntoTheBasketAtItsPrice() throws Exception {
        View main = root(startMain().get());
        tap(main, "Coffee");
        tap(main, "Black coffee");
        tap(main, "Americano");

        tap(main, "Size");
        // Small starts chosen, so its minus takes it off before Medium is picked; the assertions
        // then expect Small at 0 and Medium at 1.
        tap(root(dialog()), "\u2212"); // Small is chosen by default
        tap(root(dialog()), "Medium");
        click(root(dialog()), R.id.ok_button);
        tap(main, "Extras");
        tap(root(dialog()), "Extra shot");
        click(root(dialog()), R.id.ok_button);
        click(main, R.id.price_button);

        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals(1, items.size());
        CurrentOrderItem item = items.get(0);
        assertEquals("102", item.getItemID());
        // The base price plus the two picked modifiers: 150 + 30 + 40 = 220.
        assertEquals(150 + 30 + 40, item.getPrice(), 0.001);
        // Choice 0 counts zero after the minus tap, and choice 1 counts one after Medium.
        assertEquals(0, item.getGroupModifiers().get(0).getChoices().get(0).getCount());
        assertEquals(1, item.getGroupModifiers().get(0).getChoices().get(1).getCount());
        assertEquals(1, item.getSingleModifiers().get(0).getCount());
    }

    @Test
    public void linkToAProductInASubcategoryShowsIt() throws Exception {
        // The link names product 102, the id the first test's Americano carries, and the taps then
        // reach its screen with the price button shown.
        View main = root(linkedMain("http://shop.example/products/102"));
        tap(main, "Coffee");
        tap(main, "Black coffee");
        tap(main, "Americano");
        assertTrue(main.findViewById(R.id.price_button).isShown());
        assertEquals("Americano", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void linkToAProductNotInTheMenuClosesTheProductScreen() throws Exception {
        View main = root(linkedMain("http://shop.example/products/999"));
        tap(main, "Tea");
        tap(main, "Black tea");
        // The menu has no product 999, so tapping down to Black tea shows no product screen, only
        // the category page listing Green tea.
        assertNull(main.findViewById(R.id.modifiers_container)); // no product screen
        assertNotNull(find(main, "Green tea")); // the category page again
    }

    @Test
    public void basketItemNoLongerInTheMenuClosesTheProductScreen() throws Exception {
        startMain();
        CurrentOrderItem gone = new CurrentOrderItem();
        gone.setItemID("999");
        // The extra key must match the one MainActivity reads for a product that comes from the
        // basket.
        Intent intent = new Intent().putExtra("PRODUCT_FROM_ORDER", gone);
        View main = root(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        tap(main, "Tea");
        tap(main, "Black tea");
        assertNull(main.findViewById(R.id.modifiers_container)); // no product screen
        assertNotNull(find(main, "Green tea"));
    }

    @Test
    public void cancelledRemaindersLoadingShowsNoPopup() throws Exception {
        StubServer.enableModule(10);
        View main = root(startMain().get());
        tap(main, "Tea");
        tap(main, "Black tea");
        RequestQueue network = VolleyRequestQueue.getInstance(main.getContext()).getQueue();
        network.stop(); // a slow network: the request waits until the user has cancelled
        click(main, R.id.remainders_button);
        // The loading dialog shown by the remainders click; the test cancels it while the stopped
        // queue still holds the request.
        Dialog loading = shownDialog();
        loading.cancel();
        idle();
        network.start();
        // The condition never holds, so the wait runs to its 2000 limit, giving the late reply
        // time to arrive and show whatever it would.
        idleUntil(() -> false, 2000);
        // If the reply had opened a venues popup, the latest dialog would no longer be the
        // cancelled loading one.
        assertSame(loading, ShadowDialog.getLatestDialog()); // no venues popup
        assertNull(shownDialog());
    }

    /** The main screen as a view link (http://shop.example/products/<id>) starts it, once the app has loaded. */
    private static MainActivity linkedMain(String link) throws Exception {
        // startMain runs first so the app has loaded before the linked activity is built.
        startMain();
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }
}
