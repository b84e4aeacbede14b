/*
 * Holds one social network link as LoganSquare parses it: a title to show, an address to open and
 * a picture, all kept as plain strings.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A link to the company in a social network.
 */
@JsonObject
public class SocialNetworkItem {

    /**
     * None of the three strings has a default, so each is null until parsing or a setter fills it.
     */
    @JsonField
    private String title;

    @JsonField
    private String url;

    @JsonField
    private String pic;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
