/*
 * Holds one company parsed from JSON: its namespace, title, picture and tags, each read through a
 * plain getter. tags starts as an empty list, so a company whose JSON has no tags key still gives
 * a list to filter on rather than null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A company the user can order from; its namespace goes into every request header.
 */
@JsonObject
public class Proxy {

    @JsonField
    public String namespace;

    @JsonField
    public String title;

    @JsonField
    public String pic;

    /**
     * The labels the company list can be filtered by.
     */
    @JsonField
    public List<String> tags = new ArrayList<>();

    public String getNamespace() {
        return namespace;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public List<String> getTags() {
        return tags;
    }
}
