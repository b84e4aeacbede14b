/*
 * Holds the namespace, title and picture of a company as LoganSquare reads them from JSON. The
 * accessors only read and replace them, and none has a default, so each stays null until filled.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The company a venue product belongs to.
 */
@JsonObject
public class Company {

    @JsonField
    private String namespace;

    @JsonField
    private String title;

    @JsonField
    private String pic;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
