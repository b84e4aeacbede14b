/*
 * Describes one form field read from JSON by LoganSquare: its sort position, title, key, type,
 * restrictions, options and default value. Fields sort in ascending order through compareTo,
 * getTag builds a group-scoped tag string from the key, and isRestricted checks the restriction
 * list against the currently selected type and order type ids.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.module.common_objects.Option;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class Field implements Comparable<Field>{
    @JsonField
    private int order;
    @JsonField
    private String title;
    @JsonField
    private String field;
    @JsonField
    private int type;
    @JsonField
    private List<Restriction> restrictions = new ArrayList<>();
    @JsonField
    private Option options;
    @JsonField
    private String defaultValue;

    public Option getOptions() {
        return options;
    }

    public void setOptions(Option options) {
        this.options = options;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRestrictions(List<Restriction> restrictions) {
        this.restrictions = restrictions;
    }

    public String getTag(String group) {
        // The prefix is always "type=11" whatever this field's type is; for example group "g" and
        // field "name" give "type=11; group=g; field=name".
        return String.format("type=11; group=%s; field=%s", group, field);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public int compareTo(Field o) {
        // Ascending by order: 3 against 5 gives -1, and equal orders give 0.
        if (order > o.order) {
            return 1;
        } else if (order < o.order) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Starts at true and turns false once any restriction matches: type 0 is compared with
     * selectedTypeId, type 1 with selectedOrderTypeId, and other types are ignored. With
     * restrictions [{type 0, value 3}], selectedTypeId 3 gives false and 5 gives true. The loop
     * never stops early, and result never goes back to true.
     */
    public boolean isRestricted(int selectedTypeId, int selectedOrderTypeId) {
        Boolean result = true;
        for (Restriction restriction : getRestrictions()) {
            switch (restriction.getType()) {
                case 0:
                    if (selectedTypeId == restriction.getValue()) {
                        result = false;
                    }
                    break;
                case 1:
                    if (selectedOrderTypeId == restriction.getValue()) {
                        result = false;
                    }
                    break;
            }
        }
        return result;
    }
}
