/*
 * Models a menu product parsed from JSON, with its group and single modifiers, nutrition values
 * and per-venue prices, and holds the customer's current modifier picks. The base price comes from
 * VenuePrices, given the default price, the venue map and a venue id. Each modifier's venue price
 * times its count is added on top. isPossibleToAdd checks every group with isSatisfied, and isItOk
 * reduces that result to a boolean. The parcel form writes every field, including the venue map
 * through VenuePrices.write and the local needToOpenProductPage flag, in one fixed order that the
 * parcel constructor mirrors.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A menu product with its modifiers. A product with points above 0 is a gift paid in points.
 * Prices are per venue: "price" is the default and "venue_prices" maps a venue id to its own
 * price.
 */
@JsonObject
public class Product implements Parcelable {

    @JsonField
    public String id;

    @JsonField
    public String title;

    /**
     * Defaults to "" rather than null for products built with the no-argument constructor.
     */
    @JsonField
    public String description = "";

    @JsonField
    public String pic;

    @JsonField
    public List<String> pics = new ArrayList<>();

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

    @JsonField
    public double price;

    /**
     * May be null. getPrice passes it to VenuePrices as it is, and the parcel stores it through
     * VenuePrices.write rather than a Parcel map method.
     */
    @JsonField(name = "venue_prices")
    public Map<String, Double> venuePrices;

    @JsonField
    public int points;

    @JsonField
    public double weight;

    @JsonField
    public double volume;

    @JsonField
    public double energy;

    @JsonField
    public double fiber;

    @JsonField
    public double fat;

    @JsonField
    public double carbohydrate;

    @JsonField
    public int order;

    @JsonField(name = "group_modifiers")
    public List<GroupModifier> groupModifiers = new ArrayList<>();

    @JsonField(name = "single_modifiers")
    public List<SingleModifier> singleModifiers = new ArrayList<>();

    /**
     * Set when a saved choice lacks a required group, so the product page has to be opened
     * before the product can be ordered.
     */
    private boolean needToOpenProductPage;

    public Product() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPic() {
        return pic;
    }

    public List<String> getPics() {
        return pics;
    }

    public int getPic_resize() {
        return pic_resize;
    }

    public String getPic_background() {
        return pic_background;
    }

    public int getOrder() {
        return order;
    }

    public int getPoints() {
        return points;
    }

    public double getWeight() {
        return weight;
    }

    public double getVolume() {
        return volume;
    }

    public double getEnergy() {
        return energy;
    }

    public double getFiber() {
        return fiber;
    }

    public double getFat() {
        return fat;
    }

    public double getCarbohydrate() {
        return carbohydrate;
    }

    /**
     * Whether fibre, fat or carbohydrate is given.
     */
    public boolean hasComposition() {
        // Weight, volume and energy are not checked, so a product with only energy set returns
        // false. The comparisons are exact, so any nonzero value counts.
        return fiber != 0 || fat != 0 || carbohydrate != 0;
    }

    /**
     * The product's own price in the venue, without modifiers.
     */
    public double getPrice(String venueId) {
        // Passes the JSON "price", the venue map and the id to VenuePrices.price. What an unknown
        // or null venueId yields is decided there.
        return VenuePrices.price(price, venuePrices, venueId);
    }

    /**
     * The price in the venue with every chosen modifier: each choice and single modifier adds
     * its venue price times its count.
     */
    public double getPriceWithModifiers(String venueId) {
        // Example: a base of 2.0, one choice at 0.5 with count 1 and a single modifier at 0.3 with
        // count 2 give 2.0 + 0.5 + 0.6 = 3.1. A choice with count 0 adds nothing.
        return getPrice(venueId) + modifiersPrice(groupModifiers, singleModifiers, venueId);
    }

    /**
     * Static and package-private, so it prices any pair of lists passed in, not only this
     * product's. A null list is skipped, but a group whose getChoices returns null would throw.
     */
    static double modifiersPrice(List<GroupModifier> groupModifiers, List<SingleModifier> singleModifiers,
                                 String venueId) {
        double sum = 0;
        if (groupModifiers != null) {
            for (GroupModifier groupModifier : groupModifiers) {
                for (Choice choice : groupModifier.getChoices()) {
                    // Every choice in the group is multiplied by its own count, so a group with
                    // several counted choices adds all of them.
                    sum += choice.getPrice(venueId) * choice.getCount();
                }
            }
        }
        if (singleModifiers != null) {
            for (SingleModifier singleModifier : singleModifiers) {
                sum += singleModifier.getPrice(venueId) * singleModifier.getCount();
            }
        }
        return sum;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    public boolean hasGroupModifiers() {
        return groupModifiers != null && !groupModifiers.isEmpty();
    }

    public boolean hasSingleModifiers() {
        return singleModifiers != null && !singleModifiers.isEmpty();
    }

    /**
     * "" when every required group modifier has its picks. Otherwise the titles of the groups
     * still lacking them, each followed by ", ".
     */
    public String isPossibleToAdd() {
        // Example: if the groups "Size" and "Milk" are both unsatisfied, the result is "Size,
        // Milk, " with the trailing separator kept, so a caller showing it has to drop the last
        // two characters.
        StringBuilder missing = new StringBuilder();
        if (groupModifiers != null) {
            for (GroupModifier groupModifier : groupModifiers) {
                if (!groupModifier.isSatisfied()) {
                    missing.append(groupModifier.getTitle()).append(", ");
                }
            }
        }
        return missing.toString();
    }

    /**
     * Whether every required group modifier has its picks.
     */
    public boolean isItOk() {
        // An empty result means true, so a product whose group modifier list is empty or null is
        // always ok.
        return isPossibleToAdd().isEmpty();
    }

    public void setNeedToOpenProductPage(boolean needToOpenProductPage) {
        this.needToOpenProductPage = needToOpenProductPage;
    }

    /**
     * Reads every field in the same order writeToParcel writes it, from id to the final flag byte;
     * a new field has to go into the same position in both methods.
     */
    protected Product(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        pic = in.readString();
        pics = in.createStringArrayList();
        pic_resize = in.readInt();
        pic_background = in.readString();
        price = in.readDouble();
        // Must take exactly what VenuePrices.write put in, or every later field is misread.
        venuePrices = VenuePrices.read(in);
        points = in.readInt();
        weight = in.readDouble();
        volume = in.readDouble();
        energy = in.readDouble();
        fiber = in.readDouble();
        fat = in.readDouble();
        carbohydrate = in.readDouble();
        order = in.readInt();
        // Rebuilt through the GroupModifier and SingleModifier CREATORs; a list written as null
        // reads back as null.
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        needToOpenProductPage = in.readByte() != 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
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
        dest.writeString(description);
        dest.writeString(pic);
        dest.writeStringList(pics);
        dest.writeInt(pic_resize);
        dest.writeString(pic_background);
        dest.writeDouble(price);
        VenuePrices.write(dest, venuePrices);
        dest.writeInt(points);
        dest.writeDouble(weight);
        dest.writeDouble(volume);
        dest.writeDouble(energy);
        dest.writeDouble(fiber);
        dest.writeDouble(fat);
        dest.writeDouble(carbohydrate);
        dest.writeInt(order);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
        // The flag goes into the parcel as byte 1 or 0 although it has no @JsonField. It therefore
        // survives passing between components but is lost in a JSON round trip.
        dest.writeByte((byte) (needToOpenProductPage ? 1 : 0));
    }
}
