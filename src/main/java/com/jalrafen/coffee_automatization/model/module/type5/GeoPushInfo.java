/*
 * Holds the last_order_timestamp value of module 5's info as a long, with accessors that only read
 * and replace it.
 */
package com.jalrafen.coffee_automatization.model.module.type5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The "info" of module 5, geofence pushes.
 */
@JsonObject
public class GeoPushInfo {

    /**
     * When the user last ordered, in seconds.
     */
    @JsonField(name = "last_order_timestamp")
    private long lastOrderTimestamp;

    /**
     * The value is in seconds, so multiply by 1000 before comparing it with
     * System.currentTimeMillis: 1500000000 becomes 1500000000000.
     */
    public long getLastOrderTimestamp() {
        return lastOrderTimestamp;
    }

    public void setLastOrderTimestamp(long lastOrderTimestamp) {
        this.lastOrderTimestamp = lastOrderTimestamp;
    }
}
