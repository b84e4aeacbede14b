/*
 * Holds the title and address of one delivery-conditions page of module 14, as LoganSquare parses
 * them. The accessors only read and replace the two strings.
 */
package com.jalrafen.coffee_automatization.model.module.type14;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A web page of module 14 (delivery conditions).
 */
@JsonObject
public class Section {

    @JsonField
    private String title;

    /**
     * Kept as a plain string; nothing here checks that it forms a valid address.
     */
    @JsonField
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
