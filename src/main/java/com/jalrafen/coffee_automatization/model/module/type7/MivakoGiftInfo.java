/*
 * Holds the text string of module 7's info, which stays null until parsing or setText fills it.
 */
package com.jalrafen.coffee_automatization.model.module.type7;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The "info" of module 7: the presents screen title.
 */
@JsonObject
public class MivakoGiftInfo {

    @JsonField
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
