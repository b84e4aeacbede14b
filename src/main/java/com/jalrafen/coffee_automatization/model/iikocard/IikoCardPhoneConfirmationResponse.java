/*
 * Parsed reply to an SMS code check, with success, description and guest, each behind a getter and
 * a setter.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to an SMS code: on success the guest it belongs to.
 */
@JsonObject
public class IikoCardPhoneConfirmationResponse {

    @JsonField
    private boolean success;

    @JsonField
    private String description;

    /**
     * Null when the reply has no guest key, so check getSuccess before reading it.
     */
    @JsonField
    private Guest guest;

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

    public Guest getGuest() {
        return guest;
    }

    public void setGuest(Guest guest) {
        this.guest = guest;
    }
}
