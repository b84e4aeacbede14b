/*
 * Holds one extra part of an address as read from JSON and passed in parcels. Two parts are
 * compared by key and value only, so address lists whose labels differ still match in
 * Address.equals. The package-private same helper gives null-tolerant equality, and Address reuses
 * it. The parcel order is field, value, titleShort, and the parcel constructor reads it back in
 * that order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An extra part of an address, such as the flat: its key, the value typed and the short label
 * shown before the value.
 */
@JsonObject
public class CustomFieldsInAddress implements Parcelable {

    @JsonField
    public String field;

    @JsonField
    public String value;

    @JsonField(name = "title_short")
    public String titleShort;

    public CustomFieldsInAddress() {
    }

    public CustomFieldsInAddress(String field, String value, String titleShort) {
        this.field = field;
        this.value = value;
        this.titleShort = titleShort;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public String getTitleShort() {
        return titleShort;
    }

    /**
     * Equal when key and value are equal; the label does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomFieldsInAddress)) {
            return false;
        }
        CustomFieldsInAddress other = (CustomFieldsInAddress) o;
        return same(field, other.field) && same(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes only field and value, just as equals compares them, so two parts differing only
        // in their label hash alike; null counts as 0.
        return 31 * (field == null ? 0 : field.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    /**
     * Two nulls are equal, while a null and a non-null are not; a.equals(b) is only called when a
     * is not null, so same(null, "") is false without an exception.
     */
    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CustomFieldsInAddress(Parcel in) {
        field = in.readString();
        value = in.readString();
        titleShort = in.readString();
    }

    public static final Creator<CustomFieldsInAddress> CREATOR = new Creator<CustomFieldsInAddress>() {
        @Override
        public CustomFieldsInAddress createFromParcel(Parcel in) {
            return new CustomFieldsInAddress(in);
        }

        @Override
        public CustomFieldsInAddress[] newArray(int size) {
            return new CustomFieldsInAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        dest.writeString(value);
        dest.writeString(titleShort);
    }
}
