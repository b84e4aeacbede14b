/*
 * Holds one group of extra profile fields: the key its values are sent under and its fields, in
 * the order the JSON array gives them.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of extra profile fields; its values are sent under groupField.
 */
@JsonObject
public class Group {

    /**
     * Read from the JSON key group_field.
     */
    @JsonField(name = "group_field")
    private String groupField;

    /**
     * Typed with the type4 Field, so parsing builds that subclass rather than the order field it
     * extends.
     */
    @JsonField
    private List<Field> fields = new ArrayList<>();

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
