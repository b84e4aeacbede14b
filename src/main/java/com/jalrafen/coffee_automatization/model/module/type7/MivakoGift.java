/*
 * Parses module 7 as a whole into its type number and a MivakoGiftInfo with the title text. No
 * null-safe helper exists here, so getInfo returns null when the module has no info.
 */
package com.jalrafen.coffee_automatization.model.module.type7;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 7, gifts to a friend, parsed from the whole module: {"type": 7, "info": {"text": ...}}.
 */
@JsonObject
public class MivakoGift {

    @JsonField
    private int type;

    @JsonField
    private MivakoGiftInfo info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MivakoGiftInfo getInfo() {
        return info;
    }

    public void setInfo(MivakoGiftInfo info) {
        this.info = info;
    }
}
