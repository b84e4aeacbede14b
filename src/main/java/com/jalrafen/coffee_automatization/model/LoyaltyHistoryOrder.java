/*
 * Carries the id and total of the order that a loyalty history entry refers to, mapped from the
 * "order_id" and "total_sum" JSON keys. It is parcelled as a string and then a double, which is
 * also how LoyaltyHistoryItem stores it inside its own parcel.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The order a loyalty history entry belongs to.
 */
@JsonObject
public class LoyaltyHistoryOrder implements Parcelable {

    @JsonField(name = "order_id")
    public String orderId;

    @JsonField(name = "total_sum")
    public double totalSum;

    public LoyaltyHistoryOrder() {
    }

    public String getOrderId() {
        return orderId;
    }

    public double getTotalSum() {
        return totalSum;
    }

    /**
     * Must read orderId before totalSum to mirror writeToParcel.
     */
    protected LoyaltyHistoryOrder(Parcel in) {
        orderId = in.readString();
        totalSum = in.readDouble();
    }

    public static final Creator<LoyaltyHistoryOrder> CREATOR = new Creator<LoyaltyHistoryOrder>() {
        @Override
        public LoyaltyHistoryOrder createFromParcel(Parcel in) {
            return new LoyaltyHistoryOrder(in);
        }

        @Override
        public LoyaltyHistoryOrder[] newArray(int size) {
            return new LoyaltyHistoryOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeDouble(totalSum);
    }
}
