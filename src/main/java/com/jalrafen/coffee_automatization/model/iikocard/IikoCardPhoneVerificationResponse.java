/*
 * Parsed reply to a request for an SMS code: a success flag and a description, with getters and
 * setters.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to asking for an SMS code; description is shown either way.
 */
@JsonObject
public class IikoCardPhoneVerificationResponse {

    /**
     * Defaults to false, so a reply without this key counts as not sent.
     */
    @JsonField
    private boolean success;

    @JsonField
    private String description;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
