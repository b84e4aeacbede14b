/*
 * Parses module 11 as a whole into its type number and its info, whose groups each hold a list of
 * Field. getGroups lets callers reach those groups without checking info for null first.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 11, the extra order fields, parsed from the whole module: {"type": 11, "info":
 * {"groups": [...]}}.
 */
@JsonObject
public class AdditionalOrderFields {

    @JsonField
    private int type;

    @JsonField
    private OrderFieldsInfo info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public OrderFieldsInfo getInfo() {
        return info;
    }

    public void setInfo(OrderFieldsInfo info) {
        this.info = info;
    }

    /**
     * The groups of the info; empty when the module has none.
     */
    public List<Group> getGroups() {
        // When info is null a fresh list is made on each call, so adding to it stores nothing;
        // otherwise the info's own list is returned and changes to it do stick.
        return info == null ? new ArrayList<Group>() : info.getGroups();
    }
}
