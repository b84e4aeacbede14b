/*
 * Holds a latitude and longitude pair that LoganSquare maps from JSON and that Android parcels as
 * two doubles. Lat is written first and lon second, and the parcel constructor must read them in
 * that same order or the values swap. Nothing here checks their range.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Where an address lies. A new instance is 0,0, meaning unknown.
 */
@JsonObject
public class Coordinates implements Parcelable {

    @JsonField
    public double lat;

    @JsonField
    public double lon;

    public Coordinates() {
    }

    protected Coordinates(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            return new Coordinates(in);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }
}
