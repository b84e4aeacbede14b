/*
 * Carries the title, description and picture of a promotion read from JSON. It has only getters,
 * LoganSquare builds it through the implicit no-argument constructor, and it is not parcelled.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promotion shown on the loyalty card screen.
 */
@JsonObject
public class Promo {

    @JsonField
    public String title;

    @JsonField
    public String description;

    @JsonField
    public String pic;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPic() {
        return pic;
    }
}
