/*
 * Pairs a restriction type with the value it applies to, so it can be built by JSON parsing or in
 * code through the two-argument constructor.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Hides a field for one payment type (type 0) or one delivery type (type 1), given by value.
 */
@JsonObject
public class Restriction {

    @JsonField
    private int type;

    @JsonField
    private int value;

    /**
     * Kept so the class can still be created with no arguments, which Java stops providing once
     * another constructor is declared.
     */
    public Restriction() {
    }

    public Restriction(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
