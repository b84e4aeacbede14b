/*
 * Describes one line of a stored order: product id, points, price, quantity, display title and
 * picture, and its modifiers as OrderHistoryModifier lists. Given a product id and a menu,
 * OrderHistoryModifier can turn those entries back into live menu modifiers. Every field has a
 * plain getter and setter.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One line of a sent order: regular items, then gifts (price 0), then order gifts (price and
 * points 0).
 */
@JsonObject
public class OrderHistoryItem {

    @JsonField
    public String id;

    /**
     * Points and price are stored as given; the class never multiplies either of them by quantity.
     */
    @JsonField
    public int points;

    @JsonField
    public double price;

    @JsonField
    public int quantity;

    @JsonField
    public String title;

    @JsonField
    public String pic;

    /**
     * Unlike the item list in OrderHistory, both modifier lists start as null, so callers must
     * check for null before iterating.
     */
    @JsonField(name = "group_modifiers")
    public List<OrderHistoryModifier> groupModifiers;

    @JsonField(name = "single_modifiers")
    public List<OrderHistoryModifier> singleModifiers;

    public OrderHistoryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<OrderHistoryModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<OrderHistoryModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<OrderHistoryModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<OrderHistoryModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }
}
