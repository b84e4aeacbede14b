/*
 * Holds one venue's data, filled from JSON by Venue$$JsonObjectMapper through the setters, and
 * passed between Android components either as a Parcelable or as Serializable. The JSON key of
 * each field is its own name unless @JsonField gives an explicit snake_case name. The Parcel
 * constructor and writeToParcel must handle the same sixteen fields in the same order, because a
 * Parcel carries no field names and values are matched purely by position.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonObject
public class Venue implements Serializable, Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    @JsonField
    public String address;

    @JsonField
    public String schedule;

    @JsonField
    public String pic;

    @JsonField
    public double lat;

    @JsonField
    public double lon;

    @JsonField
    public double distance;

    @JsonField
    public boolean takeout_only;

    @JsonField
    public boolean is_open;

    @JsonField(name = "extra_info")
    public String extraInfo;

    @JsonField
    public String coordinates;

    /**
     * Starts as an empty string rather than null, as does scheduleString; both defaults hold after
     * either public constructor but are replaced by whatever JSON or a Parcel supplies, null
     * included.
     */
    @JsonField(name = "called_phone")
    public String calledPhone = "";

    /**
     * Stays empty when JSON lacks this key, but the mapper sets it to null when the key holds a
     * null or any non-array value.
     */
    @JsonField(name = "time_breaks_str")
    public List<String> timeBreaksStr = new ArrayList<>();

    @JsonField(name = "schedule_str")
    public String scheduleString = "";

    @JsonField(name = "company_namespace")
    public String companyNamespace;

    public Venue() {
    }

    public String getCompanyNamespace() {
        return companyNamespace;
    }

    public String getScheduleString() {
        return scheduleString;
    }

    public void setScheduleString(String scheduleString) {
        this.scheduleString = scheduleString;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isIs_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public boolean isTakeout_only() {
        return takeout_only;
    }

    public void setTakeout_only(boolean takeout_only) {
        this.takeout_only = takeout_only;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setCompanyNamespace(String companyNamespace) {
        this.companyNamespace = companyNamespace;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCalledPhone() {
        return calledPhone;
    }

    public void setCalledPhone(String calledPhone) {
        this.calledPhone = calledPhone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Reads the same field as isIs_open(); the mapper uses isIs_open and setIs_open for the
     * is_open key.
     */
    public boolean is_open() {
        return is_open;
    }

    public List<String> getTimeBreaksStr() {
        return timeBreaksStr;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTimeBreaksStr(List<String> timeBreaksStr) {
        this.timeBreaksStr = timeBreaksStr;
    }

    /**
     * Sets only identity, name, address and position; distance and both flags stay 0.0 and false,
     * the other strings stay null, and calledPhone, scheduleString and timeBreaksStr keep their
     * empty defaults.
     */
    public Venue(String id, String title, String address, double lat, double lon) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding or moving one field here
     * without the same change there shifts every later value. Each boolean comes back from one
     * byte, any non-zero byte meaning true.
     */
    protected Venue(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        schedule = in.readString();
        pic = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        distance = in.readDouble();
        takeout_only = in.readByte() != 0;
        is_open = in.readByte() != 0;
        extraInfo = in.readString();
        coordinates = in.readString();
        calledPhone = in.readString();
        // A list written as null comes back as null rather than empty.
        timeBreaksStr = in.createStringArrayList();
        scheduleString = in.readString();
        companyNamespace = in.readString();
    }

    /**
     * Lets Android rebuild single Venue instances and Venue arrays from a Parcel.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(schedule);
        dest.writeString(pic);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeDouble(distance);
        // Each boolean is stored as one byte, 1 for true and 0 for false, matching the != 0 checks
        // in the Parcel constructor.
        dest.writeByte((byte) (takeout_only ? 1 : 0));
        dest.writeByte((byte) (is_open ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeString(coordinates);
        dest.writeString(calledPhone);
        dest.writeStringList(timeBreaksStr);
        dest.writeString(scheduleString);
        dest.writeString(companyNamespace);
    }
}
