/*
 * Holds a category heading parsed from JSON by LoganSquare through the annotated public fields,
 * and lets it pass between Android components as a Parcelable. The parcel constructor reads the
 * five fields in exactly the order writeToParcel writes them, so adding or reordering a field
 * means changing both places together.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The heading of a category: its id, title and picture settings.
 */
@JsonObject
public class Info implements Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    @JsonField
    public String pic;

    /**
     * 0 crops the picture to fill its view, anything else fits it inside.
     */
    @JsonField
    public int pic_resize;

    /**
     * A hex colour without the leading '#'.
     */
    @JsonField
    public String pic_background;

    /**
     * LoganSquare creates the object through this no-argument constructor and then fills the
     * annotated fields.
     */
    public Info() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getPic_resize() {
        return pic_resize;
    }

    public String getPic_background() {
        return pic_background;
    }

    /**
     * Reads id, title, pic, pic_resize and pic_background in the order writeToParcel wrote them; a
     * mismatch would shift every later value into the wrong field.
     */
    protected Info(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        pic_resize = in.readInt();
        pic_background = in.readString();
    }

    /**
     * Lets Android rebuild an Info, or an array of them, from a parcel; the Parcelable contract
     * requires the field to be named CREATOR.
     */
    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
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
        dest.writeString(pic);
        dest.writeInt(pic_resize);
        dest.writeString(pic_background);
    }
}
