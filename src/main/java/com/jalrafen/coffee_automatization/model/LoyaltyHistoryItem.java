/*
 * Represents one balance change together with the order behind it, parsed from JSON and parcelled
 * with its nested LoyaltyHistoryOrder. The sum is written first and the order second, and the
 * parcel constructor reads them back in that same order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One change of a loyalty balance: positive when credited, negative when spent.
 */
@JsonObject
public class LoyaltyHistoryItem implements Parcelable {

    @JsonField
    public double sum;

    @JsonField
    public LoyaltyHistoryOrder order;

    public LoyaltyHistoryItem() {
    }

    public double getSum() {
        return sum;
    }

    public LoyaltyHistoryOrder getOrder() {
        return order;
    }

    protected LoyaltyHistoryItem(Parcel in) {
        sum = in.readDouble();
        // The class loader of LoyaltyHistoryOrder lets readParcelable find that class's CREATOR;
        // an order written as null reads back as null.
        order = in.readParcelable(LoyaltyHistoryOrder.class.getClassLoader());
    }

    public static final Creator<LoyaltyHistoryItem> CREATOR = new Creator<LoyaltyHistoryItem>() {
        @Override
        public LoyaltyHistoryItem createFromParcel(Parcel in) {
            return new LoyaltyHistoryItem(in);
        }

        @Override
        public LoyaltyHistoryItem[] newArray(int size) {
            return new LoyaltyHistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(sum);
        dest.writeParcelable(order, flags);
    }
}
