/*
 * Wraps the groups list of module 4's info, which AdditionalProfileFields.getGroups hands out
 * whenever info is present.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "info" of module 4.
 */
@JsonObject
public class ProfileFieldsInfo {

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
