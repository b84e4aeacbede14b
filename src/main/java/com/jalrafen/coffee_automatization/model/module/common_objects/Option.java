/*
 * Holds the variants of a choice field and the index of the one selected at first, as LoganSquare
 * fills them from JSON. The getters and setters only read and replace the two fields and check
 * nothing.
 */
package com.jalrafen.coffee_automatization.model.module.common_objects;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The variants of a choice field; defaultVariant is the index of the one chosen at first.
 */
@JsonObject
public class Option {

    /**
     * Starts as an empty list rather than null, and setVariants stores whatever list it is given,
     * null included.
     */
    @JsonField
    private List<String> variants = new ArrayList<>();

    /**
     * Defaults to 0 and is never compared with the size of variants here, so a reader must keep it
     * in range before indexing.
     */
    @JsonField
    private int defaultVariant;

    public List<String> getVariants() {
        return variants;
    }

    public void setVariants(List<String> variants) {
        this.variants = variants;
    }

    public int getDefaultVariant() {
        return defaultVariant;
    }

    public void setDefaultVariant(int defaultVariant) {
        this.defaultVariant = defaultVariant;
    }
}
