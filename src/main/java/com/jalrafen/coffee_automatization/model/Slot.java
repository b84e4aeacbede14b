/*
 * Holds one delivery time slot parsed from JSON. The no-argument constructor serves the parser,
 * and the four-argument one serves slots built in the app.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A delivery time slot of a delivery type. Spinners show it through toString, its name.
 */
@JsonObject
public class Slot {

    @JsonField
    public long id;

    /**
     * The slot's start, in minutes after midnight.
     */
    @JsonField
    public int value;

    @JsonField
    public String name;

    /**
     * The slot the server picks when the user has chosen none.
     */
    @JsonField(name = "default")
    public boolean def;

    public Slot() {
    }

    public Slot(long id, int value, String name, boolean def) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.def = def;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A new name also changes what toString returns, and so what a spinner showing this slot
     * displays.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isDef() {
        return def;
    }

    /**
     * Returns name unchanged, so a slot whose name is null yields null rather than a string.
     */
    @Override
    public String toString() {
        return name;
    }
}
