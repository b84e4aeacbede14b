/*
 * Carries one promotion line of a validation result, parsed from JSON, for the order screen to
 * show.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promotion the validated order gets, as text to show.
 */
@JsonObject
public class ValidatePromo {

    @JsonField
    public String text;

    public String getText() {
        return text;
    }
}
