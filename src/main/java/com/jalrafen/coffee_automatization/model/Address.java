/*
 * Holds a delivery address that LoganSquare maps to and from JSON and that Android passes between
 * components as a Parcelable. Value equality over city, street, home and the extra parts lets two
 * addresses built separately compare as the same, for example one typed by the user and one
 * restored from a parcel. The parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: city, street, home, then the typed list of extra parts.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A delivery address: city, street, home and extra parts such as the flat.
 */
@JsonObject
public class Address implements Parcelable {

    /**
     * Starts as "" rather than null, but the setters and the parcel constructor may still store
     * null, so equals and hashCode test for null.
     */
    @JsonField
    public String city = "";

    @JsonField
    public String street = "";

    @JsonField
    public String home = "";

    @JsonField
    public List<CustomFieldsInAddress> customFields;

    public Address() {
    }

    public Address(String city, String street, String home, List<CustomFieldsInAddress> customFields) {
        this.city = city;
        this.street = street;
        this.home = home;
        this.customFields = customFields;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public List<CustomFieldsInAddress> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomFieldsInAddress> customFields) {
        this.customFields = customFields;
    }

    /**
     * Equal when city, street, home and the extra parts are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // Uses the null-tolerant helper of CustomFieldsInAddress. List equality compares the extra
        // parts in order, each with its own equals, which ignores the label.
        return CustomFieldsInAddress.same(city, other.city)
                && CustomFieldsInAddress.same(street, other.street)
                && CustomFieldsInAddress.same(home, other.home)
                && CustomFieldsInAddress.same(customFields, other.customFields);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals with the multiplier 31, so equal addresses always
        // get equal hashes; a null field counts as 0.
        int result = city == null ? 0 : city.hashCode();
        result = 31 * result + (street == null ? 0 : street.hashCode());
        result = 31 * result + (home == null ? 0 : home.hashCode());
        result = 31 * result + (customFields == null ? 0 : customFields.hashCode());
        return result;
    }

    /**
     * Reads in the order writeToParcel writes; a new field must be added to both at the same
     * position.
     */
    protected Address(Parcel in) {
        city = in.readString();
        street = in.readString();
        home = in.readString();
        customFields = in.createTypedArrayList(CustomFieldsInAddress.CREATOR);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(home);
        // A null list is written as a marker that createTypedArrayList reads back as null, so null
        // survives the round trip.
        dest.writeTypedList(customFields);
    }
}
