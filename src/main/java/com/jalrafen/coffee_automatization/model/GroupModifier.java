/*
 * Holds a modifier group and tracks the user's picks as counts on its Choice objects; the group's
 * state is the sum of those counts. addChoice and removeChoice change one count at a time, chosen
 * by its position in the list. getChoicesCount and isSatisfied read the totals back. The copy
 * constructor gives each basket line its own choices, so picks made afterwards on the product do
 * not change it. The parcel order is id, title, min, max, the required byte, then the choices.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of choices from which the user picks between min and max in all (a choice may be
 * picked more than once).
 */
@JsonObject
public class GroupModifier implements Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    @JsonField
    public int min;

    @JsonField
    public int max;

    @JsonField
    public boolean required;

    @JsonField
    public List<Choice> choices = new ArrayList<>();

    public GroupModifier() {
    }

    /**
     * A copy, choices included, that later changes of the original do not reach.
     */
    public GroupModifier(GroupModifier other) {
        id = other.id;
        title = other.title;
        min = other.min;
        max = other.max;
        required = other.required;
        // Null stays null rather than becoming an empty list, so the copy mirrors the original.
        if (other.choices == null) {
            choices = null;
        } else {
            choices = new ArrayList<>();
            for (Choice choice : other.choices) {
                choices.add(new Choice(choice));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * A group must be chosen from when the server says so or when it asks for at least one
     * choice.
     */
    public boolean isRequired() {
        return required || min > 0;
    }

    /**
     * How many picks are made in this group: the sum of the choice counts.
     */
    public int getChoicesCount() {
        int count = 0;
        // E.g. two choices with counts 2 and 1 give 3.
        for (Choice choice : choices) {
            count += choice.getCount();
        }
        return count;
    }

    /**
     * Whether a required group has enough picks: min of them, and at least one.
     */
    boolean isSatisfied() {
        // Max(min, 1) means a group marked required with min 0 still needs one pick, and min 2
        // needs two; a group not required passes with none.
        return !isRequired() || getChoicesCount() >= Math.max(min, 1);
    }

    /**
     * Picks the choice at position once more. Returns false, changing nothing, when the group
     * already holds max picks.
     */
    public boolean addChoice(int position) {
        // The limit covers the whole group, not each choice: with max 2 and one choice already
        // picked twice, no choice can be added. With max 0 nothing can ever be picked.
        if (getChoicesCount() >= max) {
            return false;
        }
        // position must be a valid index, or get throws IndexOutOfBoundsException.
        Choice choice = choices.get(position);
        choice.setCount(choice.getCount() + 1);
        return true;
    }

    /**
     * Takes one pick off the choice at position; a count never goes below 0.
     */
    public void removeChoice(int position) {
        // Same index rule as addChoice; a choice already at 0 is left unchanged.
        Choice choice = choices.get(position);
        if (choice.getCount() > 0) {
            choice.setCount(choice.getCount() - 1);
        }
    }

    protected GroupModifier(Parcel in) {
        id = in.readString();
        title = in.readString();
        min = in.readInt();
        max = in.readInt();
        // The flag is read from one byte, as writeToParcel stores it.
        required = in.readByte() != 0;
        choices = in.createTypedArrayList(Choice.CREATOR);
    }

    public static final Creator<GroupModifier> CREATOR = new Creator<GroupModifier>() {
        @Override
        public GroupModifier createFromParcel(Parcel in) {
            return new GroupModifier(in);
        }

        @Override
        public GroupModifier[] newArray(int size) {
            return new GroupModifier[size];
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
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeTypedList(choices);
    }
}
