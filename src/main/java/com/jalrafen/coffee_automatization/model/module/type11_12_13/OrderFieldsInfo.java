/*
 * Wraps the groups list of module 11's info, which AdditionalOrderFields.getGroups returns
 * whenever info is present.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "info" of module 11.
 */
@JsonObject
public class OrderFieldsInfo {

    /**
     * Starts empty rather than null until parsing or setGroups replaces it.
     */
    @JsonField
    private List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
