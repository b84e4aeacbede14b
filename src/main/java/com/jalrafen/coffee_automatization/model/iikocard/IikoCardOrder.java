/*
 * Parsed order found by a check-in: its id, its sum before and after the discount, and its lines,
 * each behind a getter and a setter.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order found by a check-in code. Sums are whole roubles.
 */
@JsonObject
public class IikoCardOrder {

    @JsonField(name = "order_id")
    private String orderId;

    /**
     * sum minus sumAfterDiscount gives the discount in whole roubles: 500 and 450 give 50.
     */
    @JsonField
    private long sum;

    @JsonField(name = "sum_after_discount")
    private long sumAfterDiscount;

    /**
     * Starts empty, so an order without an items key has no lines rather than null. setItems can
     * still store null.
     */
    @JsonField
    private List<Item> items = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getSumAfterDiscount() {
        return sumAfterDiscount;
    }

    public void setSumAfterDiscount(long sumAfterDiscount) {
        this.sumAfterDiscount = sumAfterDiscount;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
