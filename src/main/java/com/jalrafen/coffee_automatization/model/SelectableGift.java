/*
 * Carries the gift choice of a validated order, parsed from JSON. items starts empty, so a missing
 * key reads as no gifts. setItems lets the order screen put full menu products in place of the
 * id-only products the server sends.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gifts the user may pick for the order: up to amount of them from items. The server sends
 * only the product ids; the order screen puts the menu products in their place.
 */
@JsonObject
public class SelectableGift {

    @JsonField
    public int amount;

    @JsonField
    public List<Product> items = new ArrayList<>();

    public int getAmount() {
        return amount;
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }
}
