/*
 * Describes one countable add-on of a product, parsed from JSON and passed between screens as a
 * Parcelable. VenuePrices handles every use of the per-venue map: the price lookup, the copy and
 * the parcel form. As a result, the copy constructor, the parcel constructor and writeToParcel all
 * treat venuePrices the same way.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

/**
 * An add-on the user can take up to max times. count is the user's choice; it is kept in the
 * parcel and in the saved-choice JSON.
 */
@JsonObject
public class SingleModifier implements Parcelable {

    @JsonField
    public String modifier_id;

    @JsonField
    public String title;

    @JsonField
    public double price;

    @JsonField(name = "venue_prices")
    public Map<String, Double> venuePrices;

    @JsonField
    public int max;

    @JsonField
    public int order;

    @JsonField
    public int count;

    public SingleModifier() {
    }

    /**
     * A copy that later changes of the original do not reach.
     */
    public SingleModifier(SingleModifier other) {
        modifier_id = other.modifier_id;
        title = other.title;
        price = other.price;
        // VenuePrices.copy gives the copy its own HashMap, so a later put on the original's map
        // does not reach it. A null map stays null.
        venuePrices = VenuePrices.copy(other.venuePrices);
        max = other.max;
        order = other.order;
        count = other.count;
    }

    public String getModifier_id() {
        return modifier_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the venue's own price when the map has an entry for venueId, and price otherwise.
     * With price 50 and venue_prices {"v1": 60}, venue v1 gives 60, while v2 or a null venueId
     * gives 50.
     */
    public double getPrice(String venueId) {
        return VenuePrices.price(price, venuePrices, venueId);
    }

    public int getMax() {
        return max;
    }

    public int getOrder() {
        return order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Must read in the order writeToParcel writes: id, title, price, venue map, max, order, count.
     * Moving one read or write on either side shifts every later value.
     */
    protected SingleModifier(Parcel in) {
        modifier_id = in.readString();
        title = in.readString();
        price = in.readDouble();
        // VenuePrices.read expects the size-prefixed form that VenuePrices.write produces, where
        // -1 stands for a null map.
        venuePrices = VenuePrices.read(in);
        max = in.readInt();
        order = in.readInt();
        count = in.readInt();
    }

    public static final Creator<SingleModifier> CREATOR = new Creator<SingleModifier>() {
        @Override
        public SingleModifier createFromParcel(Parcel in) {
            return new SingleModifier(in);
        }

        @Override
        public SingleModifier[] newArray(int size) {
            return new SingleModifier[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modifier_id);
        dest.writeString(title);
        dest.writeDouble(price);
        VenuePrices.write(dest, venuePrices);
        dest.writeInt(max);
        dest.writeInt(order);
        dest.writeInt(count);
    }
}
