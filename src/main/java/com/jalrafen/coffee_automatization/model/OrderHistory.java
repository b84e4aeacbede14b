/*
 * Stores a sent order on the device: identifiers, status, timing, payment and delivery choices,
 * and its lines as OrderHistoryItem objects, all mapped to snake_case JSON keys through
 * LoganSquare. It is a plain mutable bean with a getter and a setter for each field and no
 * Parcelable support. The status can be changed after the order is stored by calling setStatus.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A sent order as kept on the device. status 0 is new; later ones come by push.
 */
@JsonObject
public class OrderHistory {

    /**
     * The JSON key, not the field name, is what stored data is matched by: orderID maps to
     * "order_id" and venueID to "venue_id". Changing a name attribute stops earlier JSON from
     * filling that field.
     */
    @JsonField(name = "order_id")
    public String orderID;

    @JsonField
    public int status;

    /**
     * When the order is ready or delivered, in milliseconds.
     */
    @JsonField(name = "delivery_time")
    public long deliveryTime;

    /**
     * What was paid, delivery included.
     */
    @JsonField
    public double total;

    /**
     * An int code; nothing in this class ties its values to the numbering of Payment.typeID.
     */
    @JsonField(name = "payment_type")
    public int paymentType;

    @JsonField(name = "venue_id")
    public String venueID;

    @JsonField
    public String number;

    /**
     * An int code whose values this class does not define.
     */
    @JsonField(name = "delivery_type")
    public int deliveryType;

    @JsonField
    public String address;

    /**
     * Starts empty for objects built with the no-argument constructor, but setItems can replace it
     * with null.
     */
    @JsonField
    public List<OrderHistoryItem> items = new ArrayList<>();

    public OrderHistory() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<OrderHistoryItem> getItems() {
        return items;
    }

    public void setItems(List<OrderHistoryItem> items) {
        this.items = items;
    }
}
