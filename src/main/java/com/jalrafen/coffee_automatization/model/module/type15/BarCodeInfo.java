/*
 * Holds the value of the JSON key expires_in as a long, with accessors that only read and replace
 * it.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How long a payment bar code stays valid.
 */
@JsonObject
public class BarCodeInfo {

    @JsonField(name = "expires_in")
    private long expiresIn;

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
