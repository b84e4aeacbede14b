/*
 * Carries a loyalty balance and its history entries, filled from JSON by LoganSquare and passed
 * between components as a Parcelable. The parcel holds the balance first and then the typed list,
 * and each entry is parcelled through LoyaltyHistoryItem.CREATOR.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A loyalty balance (cashback or points) with its history.
 */
@JsonObject
public class LoyaltyHistoryData implements Parcelable {

    @JsonField
    public double balance;

    /**
     * Starts as an empty list rather than null for objects built with the no-argument constructor.
     */
    @JsonField(name = "history_items")
    public List<LoyaltyHistoryItem> historyItems = new ArrayList<>();

    public LoyaltyHistoryData() {
    }

    public double getBalance() {
        return balance;
    }

    public List<LoyaltyHistoryItem> getHistoryItems() {
        return historyItems;
    }

    /**
     * createTypedArrayList builds each entry with LoyaltyHistoryItem.CREATOR and follows the write
     * order; a list written as null reads back as null.
     */
    protected LoyaltyHistoryData(Parcel in) {
        balance = in.readDouble();
        historyItems = in.createTypedArrayList(LoyaltyHistoryItem.CREATOR);
    }

    public static final Creator<LoyaltyHistoryData> CREATOR = new Creator<LoyaltyHistoryData>() {
        @Override
        public LoyaltyHistoryData createFromParcel(Parcel in) {
            return new LoyaltyHistoryData(in);
        }

        @Override
        public LoyaltyHistoryData[] newArray(int size) {
            return new LoyaltyHistoryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(balance);
        dest.writeTypedList(historyItems);
    }
}
