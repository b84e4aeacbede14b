package com.jalrafen.coffee_automatization.fragment;

import android.view.View;

import com.jalrafen.coffee_automatization.AppDriver;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.jalrafen.coffee_automatization.AppDriver.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void productWithModifiersGoesIntoTheBasketAtItsPrice() throws Exception {
        View main = root(startMain().get());
        tap(main, "Coffee");
        tap(main, "Black coffee");
        tap(main, "Americano");

        tap(main, "Size");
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
        assertEquals(150 + 30 + 40, item.getPrice(), 0.001);
        assertEquals(0, item.getGroupModifiers().get(0).getChoices().get(0).getCount());
        assertEquals(1, item.getGroupModifiers().get(0).getChoices().get(1).getCount());
        assertEquals(1, item.getSingleModifiers().get(0).getCount());
    }
}
