/*
 * Describes one selectable option inside a group modifier, read from the menu JSON and carried
 * through parcels. Its base price can be replaced per venue through the venuePrices map, which
 * getPrice hands to VenuePrices together with the venue id. The copy constructor lets each basket
 * line own its choices, so picks made later on a product screen do not alter a line already in the
 * basket. The parcel format is fixed: id, title, price, venue prices, default flag as a byte,
 * count.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

/**
 * One choice of a group modifier. count is how many times the user picked it; it is kept in
 * the parcel and in the saved-choice JSON.
 */
@JsonObject
public class Choice implements Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    @JsonField
    public double price;

    /**
     * Keyed by venue id, kept apart from the base price; always read and written through the
     * VenuePrices helpers.
     */
    @JsonField(name = "venue_prices")
    public Map<String, Double> venuePrices;

    @JsonField(name = "default")
    public boolean defaultChoice;

    @JsonField
    public int count;

    public Choice() {
    }

    /**
     * A copy that later changes of the original do not reach.
     */
    public Choice(Choice other) {
        id = other.id;
        title = other.title;
        price = other.price;
        venuePrices = VenuePrices.copy(other.venuePrices);
        defaultChoice = other.defaultChoice;
        count = other.count;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice(String venueId) {
        return VenuePrices.price(price, venuePrices, venueId);
    }

    public boolean isDefault() {
        return defaultChoice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    protected Choice(Parcel in) {
        id = in.readString();
        title = in.readString();
        price = in.readDouble();
        venuePrices = VenuePrices.read(in);
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        defaultChoice = in.readByte() != 0;
        count = in.readInt();
    }

    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeDouble(price);
        // Must stay at this position, since the parcel constructor reads the venue prices right
        // after price.
        VenuePrices.write(dest, venuePrices);
        dest.writeByte((byte) (defaultChoice ? 1 : 0));
        dest.writeInt(count);
    }
}
