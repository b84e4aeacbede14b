/*
 * Parsed result of one loyalty program on a checked-in order: its name and a signed discount, each
 * behind a getter and a setter.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * What one loyalty program does to the order: a discount when positive, a surcharge when
 * negative.
 */
@JsonObject
public class ProgramResult {

    @JsonField
    private String name;

    /**
     * Example: 30 takes 30 off the order and -30 adds 30. The value is 0 when the key is absent.
     */
    @JsonField
    private double discount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
