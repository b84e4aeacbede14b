/*
 * Parsed line of a checked-in order. Its modifiers are further Items, so a line and its modifiers
 * form a tree of any depth.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One line of a checked-in order; its modifiers are lines of the same shape.
 */
@JsonObject
public class Item {

    @JsonField
    private String name;

    /**
     * The line's quantity. sum is kept as sent, and nothing in this class multiplies it by amount.
     */
    @JsonField
    private int amount;

    @JsonField
    private double sum;

    /**
     * Null when the key is absent.
     */
    @JsonField
    private List<Item> modifiers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public List<Item> getModifiers() {
        return modifiers;
    }

    /**
     * Accepts null, the same value a line parsed without modifiers has, so code walking the tree
     * must check for it.
     */
    public void setModifiers(List<Item> modifiers) {
        this.modifiers = modifiers;
    }
}
