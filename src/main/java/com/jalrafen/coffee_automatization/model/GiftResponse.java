/*
 * Maps the server's answer to a gift request from JSON. The getters return the fields unchanged,
 * and nothing here checks that the text matching the success flag is present, so either text may
 * be null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to sending a gift to a friend: on success the SMS text with the gift link,
 * otherwise what went wrong.
 */
@JsonObject
public class GiftResponse {

    @JsonField
    public boolean success;

    @JsonField(name = "sms_text")
    public String smsText;

    @JsonField
    public String description;

    public boolean isSuccess() {
        return success;
    }

    public String getSmsText() {
        return smsText;
    }

    public String getDescription() {
        return description;
    }
}
