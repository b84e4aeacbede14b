/*
 * Holds the payment part of an order request: the type code, the wallet amount and the
 * "binding_id", "client_id" and "return_url" values. Only typeID has a getter; the other fields
 * are filled through setters and reach JSON through their public annotated fields.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How an order is paid. typeID: 0 cash, 1 bound card, 4 PayPal, 5 to the courier.
 */
@JsonObject
public class Payment {

    @JsonField(name = "type_id")
    public int typeID;

    /**
     * The amount paid from the wallet.
     */
    @JsonField
    public double wallet;

    /**
     * Stays null unless setBindingID is called.
     */
    @JsonField(name = "binding_id")
    public String bindingID;

    @JsonField(name = "client_id")
    public String clientID;

    @JsonField(name = "return_url")
    public String returnURL;

    public Payment() {
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }
}
