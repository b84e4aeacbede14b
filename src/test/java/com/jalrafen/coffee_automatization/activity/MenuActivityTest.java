/*
 * Exercises the menu lists against the stub server. Product rows change quantities in the
 * StaticData order, category rows render from server data, search suggestions report which row was
 * tapped, and gifts are bought with points by going from the order screen to MenuActivity and
 * back. tapInRow is the shared way to press a product row's button: it finds the row by title
 * among the RecyclerViews currently shown.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.MenuSuggestionsAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubServer;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Menu lists: rows add and take off products; category rows; search suggestions; gifts for points (the order screen's
 * points badge opens MenuActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    /** Taps the button (price, plus or minus) of the shown product row with this title, once the row shows it. */
    private static void tapInRow(Activity activity, String title, int button) throws Exception {
        // Only shown lists are searched, so a row on a hidden page is never tapped.
        for (RecyclerView list : shown(root(activity), RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A child without a product title returns null and is skipped.
                TextView row = (TextView) list.getChildAt(i).findViewById(R.id.product_title);
                if (row != null && title.contentEquals(row.getText())) {
                    // Clicking inside the matched row, rather than from the root, hits that row's
                    // button instead of the first view with the same id on screen.
                    click(list.getChildAt(i), button);
                    return;
                }
            }
        }
        // On failure, the error lists everything visible so the missing row can be seen.
        throw new AssertionError("No row " + title + " in\n" + visibleText(root(activity)));
    }

    @Test
    public void menuRowsAddWithPriceAndPlusAndTakeOffWithMinus() throws Exception {
        Activity main = startMain().get();
        tap(root(main), "Tea");
        // Price adds one, plus adds another for a quantity of 2 for id 202, and minus then brings
        // it back to 1.
        tapInRow(main, "Green tea", R.id.price_button);
        tapInRow(main, "Green tea", R.id.product_plus);
        assertEquals(2, StaticData.getInstance().getOrder().getItemQuantity("202"));
        tapInRow(main, "Green tea", R.id.product_minus);
        assertEquals(1, StaticData.getInstance().getOrder().getItemQuantity("202"));
    }

    @Test
    public void aCategoryPictureWithoutBackgroundColourStillShowsItsRow() throws Exception {
        // Values are written as JSON text, hence the inner quotes. The picture is set, the
        // background is left empty, and the row must still show its title.
        StubServer.setData("menu.0.categories.0.info.pic", "\"file:///black-coffee.png\"");
        StubServer.setData("menu.0.categories.0.info.pic_background", "\"\"");
        Activity main = startMain().get();
        await(() -> visibleText(root(main)).contains("Black coffee"));
    }

    @Test
    public void searchSuggestionPriceReportsItsOwnRow() throws Exception {
        Toolbar toolbar = (Toolbar) startMain().get().findViewById(R.id.toolbar);
        await(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("e", false); // suggests the products with an "e"
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        List<Object> tapped = new ArrayList<>();
        ((MenuSuggestionsAdapter) suggestions).setOnItemPriceClickListener(
                (position, title) -> tapped.addAll(Arrays.asList(position, title)));
        // The rows are built by hand on a fresh ListView parent because no suggestion popup is
        // laid out in the test.
        ListView list = new ListView(search.getContext());
        View first = suggestions.getView(0, null, list);
        // Binding rows 1 and 2 after row 0 checks that the first row still reports position 0 once
        // later rows have been bound.
        suggestions.getView(1, null, list);
        suggestions.getView(2, null, list);
        first.findViewById(R.id.price_button).performClick();
        String title = ((TextView) first.findViewById(R.id.product_title)).getText().toString();
        assertEquals(Arrays.asList(0, title), tapped);
    }

    @Test
    public void giftBoughtWithPointsIsOrdered() throws Exception {
        Activity main = startMain().get();
        // A client who filled the profile and chose cash before.
        UserData.setUserName(main, "Ivan");
        UserData.setUserPhone(main, "79005556677");
        // The name, phone and payment choice are stored before the order screen opens, so it can
        // validate without asking for them.
        PaymentTypesData.setPayment(main, 0);
        main.findViewById(R.id.floating_action_button).performClick();
        OrderActivity order = startedNext(OrderActivity.class).get();
        // The validation brings the client's 40 points (company.json, loyalty.start_points).
        await(() -> GiftsData.getGiftsBalance(order) == 40);
        assertEquals("40", order.pointsTextView.getText().toString()); // shown as soon as it is known

        order.pointsLayout.performClick();
        Activity gifts = startedNext(MenuActivity.class).get();
        String text = visibleText(root(gifts));
        assertTrue(text, text.contains("Bonuses available: 40"));
        // The cookie costs 30 of the 40 points: 40 − 30 = 10 left.
        tapInRow(gifts, "Cookie", R.id.price_button);
        text = visibleText(root(gifts));
        assertTrue(text, text.contains("Bonuses available: 10"));
        // The second gift costs more than the 10 points left, so it is refused with a message, and
        // both the balance and the single gift stay as they were.
        tapInRow(gifts, "Espresso for points", R.id.price_button);
        text = visibleText(root(gifts));
        assertTrue(text, text.contains("Not enough points"));
        assertTrue(text.contains("Bonuses available: 10"));
        assertEquals(1, StaticData.getInstance().getOrder().getGifts().size());

        gifts.findViewById(R.id.floating_action_button).performClick();
        OrderActivity basket = startedNext(OrderActivity.class).get();
        await(() -> visibleText(root(basket)).contains("Cookie"));
        // The order screen shows the 10 points left after the gift.
        assertEquals("10", basket.pointsTextView.getText().toString());
        // The licence box is ticked before continue. The history screen then opens and lists the
        // cookie, which shows that the gift went into the placed order.
        basket.findViewById(R.id.licenceCheckBox).performClick();
        basket.findViewById(R.id.continueButton).performClick();
        Activity history = startedNext(HistoryOrderActivity.class).get();
        assertTrue(visibleText(root(history)).contains("Cookie"));
    }
}
