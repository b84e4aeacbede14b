/*
 * Parses module 4 as a whole into its type number and its info, in the same shape as
 * AdditionalOrderFields but with the type4 Group, whose fields are the type4 Field. getGroups lets
 * callers reach them without checking info for null.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 4, the extra profile fields, parsed from the whole module: {"type": 4, "info":
 * {"groups": [...]}}.
 */
@JsonObject
public class AdditionalProfileFields {

    @JsonField
    private int type;

    @JsonField
    private ProfileFieldsInfo info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ProfileFieldsInfo getInfo() {
        return info;
    }

    public void setInfo(ProfileFieldsInfo info) {
        this.info = info;
    }

    /**
     * The groups of the info; empty when the module has none.
     */
    public List<Group> getGroups() {
        // When info is null a fresh list is made on each call, so adding to it stores nothing;
        // otherwise the info's own list is returned and changes to it stick.
        return info == null ? new ArrayList<Group>() : info.getGroups();
    }
}
