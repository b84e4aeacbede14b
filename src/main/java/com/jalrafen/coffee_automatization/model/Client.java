/*
 * Carries the customer's id, name, phone and email inside the order JSON. It has setters and no
 * getters; LoganSquare reads the public fields when the order is written.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The customer as sent inside an order.
 */
@JsonObject
public class Client {

    @JsonField
    public String id;

    @JsonField
    public String name;

    @JsonField
    public String phone;

    @JsonField
    public String email;

    public Client() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
