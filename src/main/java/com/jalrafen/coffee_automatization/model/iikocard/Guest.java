/*
 * Holds the guest's name and birthday as parsed from JSON. birthday is kept as the raw string the
 * server sends; nothing here parses it as a date.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The logged-in loyalty card guest.
 */
@JsonObject
public class Guest {

    @JsonField
    private String name;

    @JsonField
    private String birthday;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
