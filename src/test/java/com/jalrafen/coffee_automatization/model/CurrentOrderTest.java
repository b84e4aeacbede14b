/*
 * Checks CurrentOrder's rules for merging, removing and totalling lines, using a Latte parsed from
 * MENU with LoganSquare. Each item is copied from the shared latte Product, so an add captures
 * whatever modifier picks the product holds at that moment. setUp applies
 * Menu.setDefaultGroupModifier, which makes Cow the starting Milk pick. MenuTest reuses MENU and
 * latte.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The basket rules the menu, product and order screens rest on.
 */
public class CurrentOrderTest {
    /**
     * One root category holding one subcategory with a Latte at 200 (220 at v2). Milk needs
     * exactly one choice: Cow, free and the default, or Oat at 50 (60 at v2). Syrup costs 30, up
     * to three.
     */
    static final String MENU = "{\"menu\": [{\"info\": {\"id\": \"1\"}, \"items\": [], \"categories\": [{\"info\": {\"id\": \"2\"},"
            + " \"categories\": [], \"items\": [{\"id\": \"p\", \"title\": \"Latte\", \"price\": 200, \"venue_prices\": {\"v2\": 220},"
            + " \"group_modifiers\": [{\"id\": \"g\", \"title\": \"Milk\", \"min\": 1, \"max\": 1, \"required\": true, \"choices\": ["
            + "{\"id\": \"cow\", \"title\": \"Cow\", \"price\": 0, \"default\": true},"
            + "{\"id\": \"oat\", \"title\": \"Oat\", \"price\": 50, \"venue_prices\": {\"v2\": 60}}]}],"
            + " \"single_modifiers\": [{\"modifier_id\": \"s\", \"title\": \"Syrup\", \"price\": 30, \"max\": 3}]}]}]}]}";

    private Product latte;
    private CurrentOrder order;

    /**
     * The Latte sits in the root's first subcategory, not among the root's own items.
     */
    static Product latte(Menu menu) {
        return menu.getMenu().get(0).getCategories().get(0).getItems().get(0);
    }

    @Before
    public void setUp() throws Exception {
        Menu menu = LoganSquare.parse(MENU, Menu.class);
        Menu.setDefaultGroupModifier(menu.getMenu().get(0));
        latte = latte(menu);
        order = new CurrentOrder();
    }

    private CurrentOrderItem item(String venueId) {
        CurrentOrderItem item = new CurrentOrderItem();
        // The copy takes the product's current modifier counts and its prices for venueId. Lines
        // added earlier keep their picks, as the Cow line staying Cow after chooseOat shows.
        item.copyFromProduct(latte, venueId);
        return item;
    }

    private void chooseOat() {
        GroupModifier milk = latte.getGroupModifiers().get(0);
        // Cow comes off before Oat goes on, because Milk holds only one choice and addChoice(1)
        // fails while Cow is picked, as MenuTest shows.
        milk.removeChoice(0);
        milk.addChoice(1);
    }

    @Test
    public void sameProductMergesOnlyWithTheSameModifierPicks() {
        order.addItem(item("v1"));
        order.addItem(item("v1"));
        chooseOat();
        order.addItem(item("v1"));

        // The two Cow lattes merge into one line of quantity 2, while the Oat latte opens a second
        // line.
        assertEquals(2, order.getItems().size());
        assertEquals(2, order.getItems().get(0).getQuantity());
        assertEquals("Cow; ", order.getItems().get(0).groupModifiersToString());
        assertEquals("Oat; ", order.getItems().get(1).groupModifiersToString());
        assertEquals(3, order.getItemQuantity("p"));
        assertEquals(3, order.getCount());
    }

    @Test
    public void removalTakesOneOffTheMatchingLineOrElseTheLastLineOfTheProduct() {
        order.addItem(item("v1"));
        order.addItem(item("v1"));
        chooseOat();
        order.addItem(item("v1"));

        // latte still has Oat picked, so the single Oat line is removed whole, leaving only the
        // Cow line.
        order.removeItem(item("v1"));
        assertEquals(1, order.getItems().size());
        assertEquals("Cow; ", order.getItems().get(0).groupModifiersToString());

        // With a Syrup added the item matches no line, so removal falls back to the product's last
        // line, taking the Cow line from 2 to 1.
        latte.getSingleModifiers().get(0).setCount(1);
        order.removeItem(item("v1"));
        assertEquals(1, order.getItemQuantity("p"));

        // Under another id the item matches no product in the basket, so nothing is removed and
        // the count stays 1.
        latte.id = "other";
        order.removeItem(item("v1"));
        assertEquals(1, order.getCount());
    }

    @Test
    public void totalsCountModifiersAndVenuePricesAndGiftsOnlyInPoints() {
        order.addItem(item("v2"));
        order.addItem(item("v2"));
        chooseOat();
        latte.getSingleModifiers().get(0).setCount(2);
        order.addItem(item("v2"));
        CurrentOrderItem gift = new CurrentOrderItem();
        gift.setItemID("cookie");
        gift.setPoints(30);
        gift.setQuantity(1);
        order.addGifts(gift);
        CurrentOrderItem again = new CurrentOrderItem();
        again.setItemID("cookie");
        again.setPoints(30);
        again.setQuantity(1);
        order.addGifts(again);

        // At v2 there are two Cow lattes at 220, plus an Oat latte at 220 + 60 + 2×30 = 340,
        // giving 780; the gift adds nothing to the price.
        assertEquals(2 * 220 + (220 + 60 + 2 * 30), order.getFullPrice("v2"), 1e-9);
        // The same lines at v1 prices: 2×200 + (200 + 50 + 60) = 710.
        assertEquals(2 * 200 + (200 + 50 + 2 * 30), order.getFullPrice("v1"), 1e-9);
        assertEquals(order.getFullPrice("v2"), order.getFullPrice(), 1e-9);
        // Two gifts of 30 points make a balance of 60, yet the count of 3 includes only the
        // lattes.
        assertEquals(60, order.getGiftsBalance());
        assertEquals(3, order.getCount());
    }
}
