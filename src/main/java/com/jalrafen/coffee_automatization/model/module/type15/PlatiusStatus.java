/*
 * Joins a payment code with the BarCodeInfo that says how long it stays valid, both filled from
 * the payment_code and bar_code_info keys.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The loyalty card's payment code, a number of at most 7 digits shown as a bar code.
 */
@JsonObject
public class PlatiusStatus {

    /**
     * Held as a string, so leading zeros in the code survive, and nothing here checks its length.
     */
    @JsonField(name = "payment_code")
    private String paymentCode;

    /**
     * Has no default, so it is null until the JSON or setBarCodeInfo fills it.
     */
    @JsonField(name = "bar_code_info")
    private BarCodeInfo barCodeInfo;

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public BarCodeInfo getBarCodeInfo() {
        return barCodeInfo;
    }

    public void setBarCodeInfo(BarCodeInfo barCodeInfo) {
        this.barCodeInfo = barCodeInfo;
    }
}
