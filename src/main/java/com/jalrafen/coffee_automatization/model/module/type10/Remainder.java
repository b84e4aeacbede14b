/*
 * Maps one remainder entry to the venue id and the count left there, with accessors that only read
 * and replace the two values.
 */
package com.jalrafen.coffee_automatization.model.module.type10;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How many pieces of a product one venue has left.
 */
@JsonObject
public class Remainder {

    /**
     * Filled from the JSON key venue_id, not venueId.
     */
    @JsonField(name = "venue_id")
    private String venueId;

    @JsonField
    private int amount;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
