/*
 * Holds one replacement offer for an unavailable basket product, parsed from the validation JSON.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A menu product offered instead of an unavailable one. With autoReplace it is swapped in
 * without asking; otherwise description is the question put to the user.
 */
@JsonObject
public class Substitute {

    @JsonField(name = "item_id")
    public String itemID;

    /**
     * False when the JSON has no auto_replace key, so by default the user is asked with
     * description.
     */
    @JsonField(name = "auto_replace")
    public boolean autoReplace;

    @JsonField
    public String description;

    public String getItemID() {
        return itemID;
    }

    public boolean isAutoReplace() {
        return autoReplace;
    }

    public String getDescription() {
        return description;
    }
}
