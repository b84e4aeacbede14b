/*
 * Holds a coordinates/address pair that is parsed from JSON, passed as a Parcelable, compared and
 * displayed. toString builds the display text through append, which skips empty parts and puts a
 * separator only between parts. equals and hashCode look at address alone, so two streets that
 * differ only in coordinates count as the same entry.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An address with its coordinates, as suggested by the server or typed by the user.
 */
@JsonObject
public class Street implements Parcelable {

    @JsonField
    public Coordinates coordinates;

    @JsonField
    public Address address;

    public Street() {
    }

    public Street(Coordinates coordinates, Address address) {
        this.coordinates = coordinates;
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The address as shown: street and home, then each filled extra part as "label value", all
     * joined by ", ". The city is left out. "" when nothing is filled.
     */
    @Override
    public String toString() {
        // Example: street "Main", home "5", and a custom field with short title "apt" and value
        // "12" give "Main, 5, apt 12". A null address gives "".
        StringBuilder text = new StringBuilder();
        if (address != null) {
            append(text, address.getStreet());
            append(text, address.getHome());
            if (address.getCustomFields() != null) {
                for (CustomFieldsInAddress customField : address.getCustomFields()) {
                    if (!TextUtils.isEmpty(customField.getValue())) {
                        // A field without a short title adds its value alone. A field with an
                        // empty value is skipped entirely, title included.
                        append(text, TextUtils.isEmpty(customField.getTitleShort())
                                ? customField.getValue()
                                : customField.getTitleShort() + " " + customField.getValue());
                    }
                }
            }
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        // The separator goes only before a part that is not the first, so the text never starts or
        // ends with ", ".
        if (text.length() > 0) {
            text.append(", ");
        }
        text.append(part);
    }

    /**
     * Equal when the addresses are equal; coordinates do not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Street)) {
            return false;
        }
        // The address comparison, including the case of a null address on either side, is left to
        // CustomFieldsInAddress.same. Any Street subclass passes the instanceof check.
        return CustomFieldsInAddress.same(address, ((Street) o).address);
    }

    @Override
    public int hashCode() {
        // Hashes only address, in line with equals ignoring coordinates. A null address hashes to
        // 0.
        return address == null ? 0 : address.hashCode();
    }

    /**
     * Reads coordinates, then address, the order writeToParcel writes them. Each read passes its
     * own class's loader so the nested Parcelable can be rebuilt.
     */
    protected Street(Parcel in) {
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
    }

    public static final Creator<Street> CREATOR = new Creator<Street>() {
        @Override
        public Street createFromParcel(Parcel in) {
            return new Street(in);
        }

        @Override
        public Street[] newArray(int size) {
            return new Street[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coordinates, flags);
        dest.writeParcelable(address, flags);
    }
}
