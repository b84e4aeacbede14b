/*
 * Describes one way of receiving an order as sent by the server, with its time slots and the
 * limits of the time pickers. The static helpers search a list in order and return the first type
 * with a given id, so when ids repeat the earlier entry wins. It is not Parcelable and is only
 * mapped from JSON.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to get the order. id: 0 order ahead, 1 in the cafe, 2 delivery. mode: 0 slot spinner,
 * 1 and 2 a picker dialog, 3 a slot spinner led by a "choose time" entry.
 */
@JsonObject
public class DeliveryType {

    @JsonField
    public int id;

    @JsonField
    public String name;

    @JsonField
    public int mode;

    @JsonField
    public List<Slot> slots = new ArrayList<>();

    @JsonField(name = "default")
    public boolean defaultChoice;

    /**
     * The earliest time the pickers offer, in minutes from now.
     */
    @JsonField(name = "min_time")
    public int minTime;

    /**
     * How many days ahead the pickers offer.
     */
    @JsonField(name = "max_days")
    public int maxDays;

    public DeliveryType() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public boolean isDefaultChoice() {
        return defaultChoice;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMaxDays() {
        return maxDays;
    }

    /**
     * The type with that id, or null when the list has none.
     */
    public static DeliveryType getById(int id, List<DeliveryType> types) {
        // Throws NullPointerException when types is null; an empty list gives null.
        for (DeliveryType type : types) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public static boolean containsId(int id, List<DeliveryType> types) {
        // True exactly when getById finds a type, with the same first-match rule.
        return getById(id, types) != null;
    }
}
