package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Gifts for points: the order screen's points badge opens MenuActivity in gifts mode. */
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

    /** Taps the price button of the product row with this title. */
    private static void add(Activity activity, String title) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_page_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.product_title);
            if (row != null && title.contentEquals(row.getText())) {
                list.getChildAt(i).findViewById(R.id.price_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + title + " in\n" + visibleText(root(activity)));
    }

    @Test
    public void giftBoughtWithPointsIsOrdered() throws Exception {
        Activity main = startMain().get();
        // A client who filled the profile and chose cash before.
        UserData.setUserName(main, "Ivan");
        UserData.setUserPhone(main, "79005556677");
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
        add(gifts, "Cookie");
        text = visibleText(root(gifts));
        assertTrue(text, text.contains("Bonuses available: 10"));
        add(gifts, "Espresso for points");
        text = visibleText(root(gifts));
        assertTrue(text, text.contains("Not enough points"));
        assertTrue(text.contains("Bonuses available: 10"));
        assertEquals(1, StaticData.getInstance().getOrder().getGifts().size());

        gifts.findViewById(R.id.floating_action_button).performClick();
        OrderActivity basket = startedNext(OrderActivity.class).get();
        await(() -> visibleText(root(basket)).contains("Cookie"));
        assertEquals("10", basket.pointsTextView.getText().toString());
        basket.findViewById(R.id.licenceCheckBox).performClick();
        basket.findViewById(R.id.continueButton).performClick();
        Activity history = startedNext(HistoryOrderActivity.class).get();
        assertTrue(visibleText(root(history)).contains("Cookie"));
    }
}
