/*
 * Parsed server answer for the basket. promos, items and errors start empty, so absent keys read
 * as none. newOrderGifts and selectableGifts have no default and stay null when their keys are
 * absent. Every field is reached through a plain getter, and toString gives a short form for
 * logging.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's check of the basket: whether it can be ordered, what it costs, what is wrong
 * with it and what it gets. The amount to pay is sum + deliverySum, less maxWalletPayment when
 * the wallet is used.
 */
@JsonObject
public class Validation {

    @JsonField
    public boolean valid;

    @JsonField
    public List<ValidatePromo> promos = new ArrayList<>();

    @JsonField
    public List<ValidateItem> items = new ArrayList<>();

    @JsonField
    public List<String> errors = new ArrayList<>();

    @JsonField(name = "delivery_str")
    public String deliveryString;

    @JsonField
    public double sum;

    @JsonField(name = "delivery_sum")
    public double deliverySum;

    /**
     * Worked with the class rule: sum 500, deliverySum 100 and maxWalletPayment 200 leave 400 to
     * pay when the wallet is used, and 600 when it is not.
     */
    @JsonField(name = "max_wallet_payment")
    public double maxWalletPayment;

    @JsonField(name = "wallet_balance")
    public double walletBalance;

    @JsonField(name = "full_points")
    public int fullPoints;

    /**
     * Gifts the server adds to the order by itself, in the form of basket lines. Null when the key
     * is absent.
     */
    @JsonField(name = "new_order_gifts")
    public List<CurrentOrderItem> newOrderGifts;

    /**
     * Null when the key is absent. Its items arrive id-only until the order screen replaces them
     * with menu products.
     */
    @JsonField(name = "selectable_gifts")
    public SelectableGift selectableGifts;

    public boolean isValid() {
        return valid;
    }

    public List<ValidatePromo> getPromos() {
        return promos;
    }

    public List<ValidateItem> getItems() {
        return items;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getDeliveryString() {
        return deliveryString;
    }

    public double getSum() {
        return sum;
    }

    public double getDeliverySum() {
        return deliverySum;
    }

    public double getMaxWalletPayment() {
        return maxWalletPayment;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public int getFullPoints() {
        return fullPoints;
    }

    public List<CurrentOrderItem> getNewOrderGifts() {
        return newOrderGifts;
    }

    public SelectableGift getSelectableGifts() {
        return selectableGifts;
    }

    @Override
    public String toString() {
        // Leaves out promos, items, gifts, the delivery text and the wallet values, keeping only
        // validity, the two sums and the errors.
        return "Validation{valid=" + valid + ", sum=" + sum + ", deliverySum=" + deliverySum
                + ", errors=" + errors + "}";
    }
}
