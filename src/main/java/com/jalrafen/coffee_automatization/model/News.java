/*
 * Models a pushed news item and its display bookkeeping: server fields from JSON, plus counters
 * the app changes through increaseStartCount, setShowedTimes and setShowedInThisSession. The
 * counters have JSON keys of their own, so they are written out with the rest when the object is
 * serialised. It is also Parcelable, and all eight fields, the session flag included, go through
 * the parcel in one fixed order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A news item sent by push. It is shown at every repeatEvery-th app start, at most repeatCount
 * times and at most once a session. The start and show counters are kept on the device.
 */
@JsonObject
public class News implements Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    @JsonField
    public String text;

    @JsonField(name = "repeat_every")
    public int repeatEvery;

    @JsonField(name = "repeat_count")
    public int repeatCount;

    @JsonField(name = "start_count")
    public int startCount;

    @JsonField(name = "showed_times")
    public int showedTimes;

    @JsonField(name = "showed_in_this_session")
    public boolean showedInThisSession;

    public News() {
    }

    /**
     * Builds a news item locally from its text and title only. The id stays null, every counter
     * starts at 0 and the session flag is false.
     */
    public News(String text, String title) {
        this.text = text;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getRepeatEvery() {
        return repeatEvery;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getStartCount() {
        return startCount;
    }

    /**
     * Adds one on each call with no bound or reset; nothing in this class compares the count with
     * repeatEvery or repeatCount.
     */
    public void increaseStartCount() {
        startCount++;
    }

    public int getShowedTimes() {
        return showedTimes;
    }

    /**
     * Replaces the show count instead of incrementing it, so callers pass the new total.
     */
    public void setShowedTimes(int showedTimes) {
        this.showedTimes = showedTimes;
    }

    public boolean isShowedInThisSession() {
        return showedInThisSession;
    }

    public void setShowedInThisSession(boolean showedInThisSession) {
        this.showedInThisSession = showedInThisSession;
    }

    /**
     * The session flag is read as a byte where any nonzero value means true, matching the 1 or 0
     * that writeToParcel stores. Every read must stay in the same order as the writes.
     */
    protected News(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        repeatEvery = in.readInt();
        repeatCount = in.readInt();
        startCount = in.readInt();
        showedTimes = in.readInt();
        showedInThisSession = in.readByte() != 0;
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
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
        dest.writeString(text);
        dest.writeInt(repeatEvery);
        dest.writeInt(repeatCount);
        dest.writeInt(startCount);
        dest.writeInt(showedTimes);
        dest.writeByte((byte) (showedInThisSession ? 1 : 0));
    }
}
