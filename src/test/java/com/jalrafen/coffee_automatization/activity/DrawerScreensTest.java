/*
 * Walks the drawer screens that are available without any module: venues, change of venue, promo
 * code, promos and settings. Each test starts the main screen on stub data, opens one drawer item,
 * and checks visible text, taps, and what reached UserData or StubServer. The expected strings
 * list fields separated by newlines because visibleText joins the shown texts that way.
 * assertVenueShown is shared by the two routes into a venue's card.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the main screen's drawer offers the sample company without a module: venues, change of venue, promo
 * code, promos, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void venuesListAndMapActionShowTheVenuesAndATapOpensThatVenue() throws Exception {
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_venues);
        // No location yet: the company's order and no distance.
        String venues = "Corner Coffee on Tverskaya\nTverskaya St, 7\nOpen now\nCorner Coffee on Arbat\nArbat St, 12\nOpen now\n";
        // Passing the whole visible text as the message makes a failure print what was actually on
        // screen.
        assertTrue(visibleText(root(main)), visibleText(root(main)).contains(venues));
        // Tapping the second venue rather than the first checks that a tap opens the venue tapped.
        tap(root(main), "Corner Coffee on Arbat");
        assertVenueShown(startedNext(VenueInformationActivity.class).get());

        // clickMenuItem returns true only when the activity handled the options item, so this also
        // checks that the map action exists.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_map));
        // The map action's screen lists the same venues in the same order.
        Activity all = startedNext(AllVenuesActivity.class).get();
        assertTrue(visibleText(root(all)), visibleText(root(all)).contains(venues));
        tap(root(all), "Corner Coffee on Arbat");
        assertVenueShown(startedNext(VenueInformationActivity.class).get());
    }

    @Test
    public void promoCodeUnknownIsRefusedAndValidIsAccepted() throws Exception {
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_promocode);
        EditText code = (EditText) main.findViewById(R.id.tvInputCode);
        TextView result = (TextView) main.findViewById(R.id.promo_code_result);

        code.setText("NOSUCHCODE");
        click(root(main), R.id.activateButton);
        await(() -> "There is no such promo code".contentEquals(result.getText()));
        // A refused code stays in the field as it was typed.
        assertEquals("NOSUCHCODE", code.getText().toString());

        // The spaces around the code are trimmed before it is checked, since the result names
        // COFFEE10 without them, and an accepted code clears the field.
        code.setText(" COFFEE10 ");
        click(root(main), R.id.activateButton);
        await(() -> "Promo code COFFEE10: 10% off the order".contentEquals(result.getText()));
        assertEquals("", code.getText().toString());
    }

    @Test
    public void promosTabShowsTheServersPromosAndATapOpensOne() throws Exception {
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_actions);
        ((TabLayout) main.findViewById(R.id.test_tablayout)).getTabAt(1).select();
        await(() -> visibleText(root(main)).contains("Breakfast\nA croissant and any coffee before 11:00.\n"
                + "Points for gifts\n"));
        tap(root(main), "Points for gifts");
        String shown = visibleText(root(main));
        // After the tap, only the chosen promo's details show, and the other promo's title must be
        // gone.
        assertTrue(shown, shown.contains("Points for gifts\n10 points for every 100 ₽: spend them on gifts.\n")
                && !shown.contains("Breakfast"));
    }

    @Test
    public void settingsShowTheCompanysContactsAndAReportedProblemReachesTheServer() throws Exception {
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_settings);
        String shown = visibleText(root(main));
        assertTrue(shown, shown.contains("Coffee, tea and fresh pastry in two coffee shops in the city centre.\n+74950000000\n"));

        click(root(main), R.id.settings_report);
        // The report dialog is an AppCompat AlertDialog holding its own message field.
        AlertDialog report = (AlertDialog) dialog();
        ((EditText) report.findViewById(R.id.dialog_report_message)).setText("The menu does not scroll");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thank-you toast is awaited before the stub server's record is read, so the report
        // has arrived by then.
        await(() -> main.getString(R.string.thank_you).equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keeps one JSON record per client, keyed by the client ID the app saved,
        // and its reports array holds the messages received.
        JSONArray reports = new JSONObject(StubServer.client(UserData.getClientID(main))).getJSONArray("reports");
        assertEquals("[\"The menu does not scroll\"]", reports.toString());
    }

    @Test
    public void venueChangedFromTheDrawerPricesTheMenuAndBasketThere() throws Exception {
        Activity main = startMain().get();
        openFromDrawer(main, R.id.drawer_item_change_venue);
        tap(root(dialog()), "Corner Coffee on Arbat");
        // Choosing the second venue saves its shop id, "2".
        assertEquals("2", UserData.getShopId(main));
        tap(root(main), "Coffee");
        tap(root(main), "Milk coffee");
        String shown = visibleText(root(main));
        assertTrue(shown, shown.contains("Cappuccino\n") && shown.contains(Helper.getFormattedPrice(190, main))); // 180 elsewhere
        tap(root(main), "Cappuccino");
        click(root(main), R.id.price_button);
        // The basket item takes the chosen venue's price of 190, compared with a small tolerance
        // because the price is a floating-point value.
        assertEquals(190, StaticData.getInstance().getOrder().getItems().get(0).getPrice(), 0.001);
    }

    /**
     * Checks the card of the venue that was tapped: its name and address, opening hours, a time
     * range and the takeaway note all have to show.
     */
    private static void assertVenueShown(Activity venue) {
        String shown = visibleText(root(venue));
        assertTrue(shown, shown.contains("Corner Coffee on Arbat\nArbat St, 12\n")
                && shown.contains("Every day 9:00-21:00\n") && shown.contains("14:00-14:30")
                && shown.contains("Takeaway only"));
    }
}
