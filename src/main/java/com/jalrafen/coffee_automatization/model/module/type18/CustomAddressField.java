/*
 * Describes one extra address field as parsed from JSON: its field key, its full and short labels,
 * its input type, whether it must be filled and its position. The class only carries these values;
 * nothing in it sorts by order or enforces required.
 */
package com.jalrafen.coffee_automatization.model.module.type18;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An extra part of the delivery address (module 18). type: 0 text, 1 number. titleShort is the
 * label shown before the value in the address line.
 */
@JsonObject
public class CustomAddressField {

    @JsonField
    private String field;

    @JsonField
    private String title;

    /**
     * Read from the JSON key title_short.
     */
    @JsonField(name = "title_short")
    private String titleShort;

    /**
     * Only 0 and 1 are given a meaning in the class comment; any other number is stored as it
     * comes.
     */
    @JsonField
    private int type;

    @JsonField
    private boolean required;

    /**
     * Holds only the position; sorting the fields by it is left to the caller.
     */
    @JsonField
    private int order;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
