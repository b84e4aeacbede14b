/*
 * Pairs the parsed ids of the products a venue cannot sell with the id of that venue.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

/**
 * The ids of the products a venue cannot sell now. The venue id is set on the device after
 * the list is loaded.
 */
@JsonObject
public class StopListPositions {

    @JsonField
    public ArrayList<String> products = new ArrayList<>();

    /**
     * Not a JsonField, so parsing leaves it null until setVenueId is called. It tells which venue
     * the products list was loaded for.
     */
    private String venueId;

    public ArrayList<String> getProducts() {
        return products;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
