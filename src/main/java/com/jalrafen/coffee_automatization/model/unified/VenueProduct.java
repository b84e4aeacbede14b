/*
 * Bundles a product list, venue info and company that are mapped from JSON by LoganSquare, and
 * passes the bundle between Android components as a Parcelable. The parcel carries only venueInfo,
 * so after a round trip through writeToParcel and CREATOR, items and company are null.
 */
package com.jalrafen.coffee_automatization.model.unified;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

@JsonObject
public class VenueProduct implements Parcelable {

    @JsonField
    public List<Product> items;

    @JsonField(name = "venue_info")
    public Venue venueInfo;

    @JsonField
    public Company company;


    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public Venue getVenueInfo() {
        return venueInfo;
    }

    public void setVenueInfo(Venue venueInfo) {
        this.venueInfo = venueInfo;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * The public no-argument constructor is the only way to build an instance outside the parcel
     * path, because the Parcel constructor is protected.
     */
    public VenueProduct() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only venueInfo is written; adding a field here means reading it in the same position in
        // the Parcel constructor.
        parcel.writeParcelable(venueInfo, 0);
    }

    public static final Creator<VenueProduct> CREATOR = new Creator<VenueProduct>() {
        @Override
        public VenueProduct createFromParcel(Parcel in) {
            return new VenueProduct(in);
        }

        @Override
        public VenueProduct[] newArray(int size) {
            return new VenueProduct[size];
        }
    };

    protected VenueProduct(Parcel in) {
        // Reads back the single value that writeToParcel wrote, using Venue's class loader so the
        // nested Parcelable can be instantiated.
        venueInfo = in.readParcelable(Venue.class.getClassLoader());
    }
}
