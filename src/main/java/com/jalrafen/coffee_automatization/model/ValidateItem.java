/*
 * Holds the server's validation entry for one basket product, parsed from JSON.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation of one basket product: its errors (none when it can be ordered) and products
 * that could replace it.
 */
@JsonObject
public class ValidateItem {

    @JsonField
    public String id;

    /**
     * Starts empty, so a product with no errors key reads as orderable.
     */
    @JsonField
    public List<String> errors = new ArrayList<>();

    /**
     * Unlike errors, this has no default and is null when the key is absent, so callers must check
     * it before iterating.
     */
    @JsonField
    public List<Substitute> substitutes;

    public String getId() {
        return id;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<Substitute> getSubstitutes() {
        return substitutes;
    }
}
