/*
 * Checks the drawer screens that appear only when the stub server switches a module on, along with
 * the city choice that start-up passes through when the company has cities. Each test prepares
 * StubServer before starting any activity. Then it moves between activities with
 * ActivityController lifecycle calls and startedNext, and reads results from visible text, toasts
 * and UserData. The shared assertOrderButtonColours helper checks that buy buttons carry the main
 * colour as their tint.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.Helper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The module screens the main screen's drawer reaches when the server turns their module on, and the city choice
 * the start goes through when the company has cities.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerModulesTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void subscriptionBoughtWithABoundCardShowsItsCupsAndDaysAndACupOrderedUsesItUp() throws Exception {
        // Both server changes are made before the main screen starts, so the app loads a one-cup
        // subscription from the beginning.
        StubServer.enableModule(0);
        StubServer.setData("modules.0.info.cups", "1"); // a subscription of one cup
        ActivityController<MainActivity> main = startMain();
        openFromDrawer(main.get(), R.id.drawer_item_subscription);
        TextView state = (TextView) main.get().findViewById(R.id.subscription_state);
        // Nothing has been bought yet, so the state line shows the no-subscription text.
        assertEquals(main.get().getString(R.string.subscription_none), state.getText().toString());

        assertOrderButtonColours(main.get().findViewById(R.id.subscription_buy));
        main.get().findViewById(R.id.subscription_buy).performClick();
        // The main screen is paused and stopped by hand because Robolectric does not move the
        // launching activity through its lifecycle. Restarting it later is what refreshes the
        // state line.
        main.pause().stop();
        ActivityController<SubscriptionBuyActivity> buy = startedNext(SubscriptionBuyActivity.class);
        String offer = visibleText(root(buy.get()));
        // The expected price goes through Helper.getFormattedPrice, so the check follows the app's
        // own price format rather than a hard-coded string.
        assertTrue(offer, offer.contains("Coffee subscription") && offer.contains(Helper.getFormattedPrice(1500, buy.get())));

        assertOrderButtonColours(buy.get().findViewById(R.id.subscription_buy_button));
        // The bank declines the card: nothing is bought.
        buy.get().findViewById(R.id.subscription_buy_button).performClick();
        // The refusal shows as the card binding error toast and leaves the buy screen open.
        assertEquals(buy.get().getString(R.string.card_bind_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!buy.get().isFinishing());

        // Once binding is approved, the same press succeeds, and the screen finishes
        // asynchronously, so the test awaits it.
        PaymentManager.setBindingApproved(true);
        buy.get().findViewById(R.id.subscription_buy_button).performClick();
        await(() -> buy.get().isFinishing());
        buy.pause().stop().destroy();
        main.restart().resume();
        // After the purchase, 1 cup and 30 days fill the state format string.
        assertEquals(main.get().getString(R.string.subscription_state, 1, 30), state.getText().toString());

        // The cup is ordered: none left, and pressing a subscription product's price offers to renew instead.
        placeOrder(main.get(), "401", "Coffee of the day", 0, 30, 0);
        openFromDrawer(main.get(), R.id.drawer_item_subscription);
        TextView left = (TextView) main.get().findViewById(R.id.subscription_state);
        // The reopened screen is awaited because the count need not drop to 0 the moment the
        // drawer item opens.
        await(() -> main.get().getString(R.string.subscription_state, 0, 30).contentEquals(left.getText()));
        openFromDrawer(main.get(), R.id.drawer_item_menu);
        ((TabLayout) main.get().findViewById(R.id.test_tablayout)).getTabAt(3).select(); // Subscription
        // A one-element array lets the lambda store the view it found for use after the await.
        View[] cup = new View[1];
        await(() -> (cup[0] = find(root(main.get()), "Coffee of the day")) != null);
        // The climb starts at the title text and moves up through parents until it reaches the row
        // that holds the price button.
        while (cup[0].findViewById(R.id.price_button) == null) {
            cup[0] = (View) cup[0].getParent();
        }
        cup[0].findViewById(R.id.price_button).performClick();
        String shown = visibleText(root(dialog()));
        assertTrue(shown, shown.contains(main.get().getString(R.string.subscription_used_up_title)));
    }

    @Test
    public void loyaltyShowsWhatAnOrderAddedToAndTookFromCashbackAndPoints() throws Exception {
        StubServer.enableModule(27);
        Activity main = startMain().get();
        placeOrder(main, "301", "Croissant", 150, 30, 50);
        openFromDrawer(main, R.id.drawer_item_elephant_loyalty);
        // The order number is awaited because the loyalty history fills in after the screen opens.
        await(() -> visibleText(root(main)).contains("#5001"));
        // 100 to start, 50 paid from it, 5% back of the 100 paid in cash; 40 points and 10 for each 100.
        String shown = visibleText(root(main));
        // Cashback works out as 100 − 50 + 5 = 55, and the history shows the +5.00 and −50.00
        // entries, each against order #5001 of 150.00. Points work out as 40 + 10 = 50 because 100
        // of the order was paid in cash.
        assertTrue(shown, shown.contains("55.00 ₽\n+5.00 ₽\n#5001\n150.00 ₽\n-50.00 ₽\n#5001\n150.00 ₽\n"));
        assertTrue(shown, shown.contains("50 points\n+10 points\n#5001\n"));
    }

    @Test
    public void loyaltyCardShowsANewPaymentCodeAsABarcodeOnEachRefresh() throws Exception {
        StubServer.enableModule(15);
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_platius_white_label);
        TextView code = (TextView) main.findViewById(R.id.textBardCode);
        await(code::isShown);
        String first = code.getText().toString();
        // The code shown is six digits in two groups of three.
        assertTrue(first, first.matches("\\d{3} \\d{3}"));
        // A drawable on the image shows that the code was also drawn as a barcode.
        assertNotNull(((ImageView) main.findViewById(R.id.imngBardCode)).getDrawable());

        main.findViewById(R.id.platius_refresh).performClick();
        // The await passes only when a code different from the first one is shown, so a refresh
        // must change the code.
        await(() -> code.isShown() && !first.equals(code.getText().toString()));
    }

    @Test
    public void cityChosenAtTheStartIsSavedAndShownInTheDrawer() throws Exception {
        StubServer.enableCities();
        // Setup runs the splash screen, and startedNext then picks up the city screen that the
        // splash moved on to.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity choice = startedNext(CityChooseActivity.class).get();
        ListView list = (ListView) choice.findViewById(R.id.list_view);
        // The stub data has one city, so the list has a single row once it loads.
        await(() -> list.getChildCount() == 1);
        assertEquals("Moscow", ((TextView) list.getChildAt(0)).getText().toString());

        // Picking the city goes back through the splash screen to the main screen, and the drawer
        // header then shows the saved city.
        list.performItemClick(list.getChildAt(0), 0, 0);
        startedNext(SplashActivity.class);
        Activity main = startedNext(MainActivity.class).get();
        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Moscow", ((TextView) header.findViewById(R.id.header_choice_title)).getText().toString());
    }

    /** An enabled button that takes the order button's colours (its tint) instead of the default grey. */
    public static void assertOrderButtonColours(View button) {
        // With no tint the colour counts as 0 and is compared against the main colour, so an
        // untinted button fails. The colour is read for the button's current drawable state, which
        // means an enabled button is checked against its enabled colour.
        ColorStateList tint = ViewCompat.getBackgroundTintList(button);
        assertEquals(ContextCompat.getColor(button.getContext(), R.color.main),
                tint == null ? 0 : tint.getColorForState(button.getDrawableState(), 0));
    }
}
