/*
 * Represents one basket line. copyFromProduct takes a snapshot of a product, after which the line
 * no longer follows the product. The kept defaultPrice and venuePrices let getPriceWithModifiers
 * reprice the line for another venue from the current counts of its copied modifiers, while price
 * keeps the figure fixed at copy time. isSameItem compares maps of the chosen modifier counts so
 * that CurrentOrder can merge equal lines. The parcel carries the two private price fields as
 * well, defaultPrice behind a presence byte, so a parcelled line can still be repriced.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One line of the basket: a product with its chosen modifiers and a quantity. price is the unit
 * price with the chosen modifiers in the venue the item was copied for.
 */
@JsonObject
public class CurrentOrderItem implements Parcelable {

    @JsonField(name = "item_id")
    public String itemID;

    @JsonField
    public String title;

    @JsonField
    public String pic;

    @JsonField
    public double price;

    @JsonField
    public int points;

    @JsonField
    public int quantity;

    @JsonField(name = "group_modifiers")
    public List<GroupModifier> groupModifiers = new ArrayList<>();

    @JsonField(name = "single_modifiers")
    public List<SingleModifier> singleModifiers = new ArrayList<>();

    /**
     * The product's price data, kept by copyFromProduct so the line can be priced for another
     * venue. Null on an item not copied from a product.
     */
    private Double defaultPrice;
    /**
     * Has no JsonField, so a line read back from JSON has neither field, and getPriceWithModifiers
     * then falls back to price.
     */
    private Map<String, Double> venuePrices;

    public CurrentOrderItem() {
    }

    /**
     * Makes this item one piece of the product as it is now in the venue: its id, title,
     * picture, points, price there with the chosen modifiers, and copies of its modifiers with
     * their counts, so later changes of the product do not reach the basket.
     */
    public void copyFromProduct(Product product, String venueId) {
        itemID = product.getId();
        title = product.getTitle();
        pic = product.getPic();
        points = product.getPoints();
        // Fixed from the modifier counts the product holds at this moment, such as picks made on
        // the product screen.
        price = product.getPriceWithModifiers(venueId);
        // Boxed so that null can mark a line never copied from a product.
        defaultPrice = product.price;
        venuePrices = VenuePrices.copy(product.venuePrices);
        // Always one piece; CurrentOrder adds quantities when equal lines merge.
        quantity = 1;
        // New lists of copied modifiers, so count changes made later on the product do not reach
        // this line, and changes on the line do not reach the product.
        groupModifiers = new ArrayList<>();
        if (product.getGroupModifiers() != null) {
            for (GroupModifier groupModifier : product.getGroupModifiers()) {
                groupModifiers.add(new GroupModifier(groupModifier));
            }
        }
        singleModifiers = new ArrayList<>();
        if (product.getSingleModifiers() != null) {
            for (SingleModifier singleModifier : product.getSingleModifiers()) {
                singleModifiers.add(new SingleModifier(singleModifier));
            }
        }
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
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

    /**
     * The unit price with the chosen modifiers in the venue. An item not copied from a product
     * keeps its own price for every venue.
     */
    public double getPriceWithModifiers(String venueId) {
        // Null means a line built by hand or read from JSON; its stored price then serves every
        // venue.
        if (defaultPrice == null) {
            return price;
        }
        // The venue's base price plus Product.modifiersPrice over the line's own modifier copies,
        // so changing a count on this line changes the result.
        return VenuePrices.price(defaultPrice, venuePrices, venueId)
                + Product.modifiersPrice(groupModifiers, singleModifiers, venueId);
    }

    /**
     * Whether the other item is the same product with the same modifier picks, whatever the
     * quantities of the two lines.
     */
    public boolean isSameItem(CurrentOrderItem other) {
        // A line with a null id is never the same as any other. The maps compare by content, so
        // the order in which the modifiers are listed does not matter.
        return itemID != null && itemID.equals(other.itemID) && choiceCounts().equals(other.choiceCounts());
    }

    /**
     * Keys each pick with a count above 0 as "g:" group id ":" choice id, or "s:" modifier id, and
     * maps it to the count. E.g. group milk with choice oat picked twice gives {"g:milk:oat"=2}.
     * Zero counts are left out, so a pick taken back to 0 matches a line that never had it.
     */
    private Map<String, Integer> choiceCounts() {
        Map<String, Integer> counts = new HashMap<>();
        if (groupModifiers != null) {
            for (GroupModifier groupModifier : groupModifiers) {
                for (Choice choice : groupModifier.getChoices()) {
                    if (choice.getCount() > 0) {
                        counts.put("g:" + groupModifier.getId() + ":" + choice.getId(), choice.getCount());
                    }
                }
            }
        }
        if (singleModifiers != null) {
            for (SingleModifier singleModifier : singleModifiers) {
                if (singleModifier.getCount() > 0) {
                    counts.put("s:" + singleModifier.getModifier_id(), singleModifier.getCount());
                }
            }
        }
        return counts;
    }

    /**
     * The chosen single modifiers, each as "title" or "title xN" followed by "; ", or "" when
     * none is chosen.
     */
    public String singleModifiersToString() {
        StringBuilder text = new StringBuilder();
        if (singleModifiers != null) {
            for (SingleModifier singleModifier : singleModifiers) {
                appendChosen(text, singleModifier.getTitle(), singleModifier.getCount());
            }
        }
        return text.toString();
    }

    /**
     * The chosen group modifier choices, each as "title" or "title xN" followed by "; ", or ""
     * when none is chosen.
     */
    public String groupModifiersToString() {
        StringBuilder text = new StringBuilder();
        if (groupModifiers != null) {
            for (GroupModifier groupModifier : groupModifiers) {
                for (Choice choice : groupModifier.getChoices()) {
                    appendChosen(text, choice.getTitle(), choice.getCount());
                }
            }
        }
        return text.toString();
    }

    /**
     * E.g. count 1 gives "Syrup; ", count 3 gives "Syrup x3; " and count 0 adds nothing. The
     * result keeps its trailing "; ".
     */
    private static void appendChosen(StringBuilder text, String title, int count) {
        if (count <= 0) {
            return;
        }
        text.append(title);
        if (count > 1) {
            text.append(" x").append(count);
        }
        text.append("; ");
    }

    /**
     * Must mirror writeToParcel exactly: strings, price, points, quantity, both modifier lists,
     * the presence byte with defaultPrice, then the venue prices.
     */
    protected CurrentOrderItem(Parcel in) {
        itemID = in.readString();
        title = in.readString();
        pic = in.readString();
        price = in.readDouble();
        points = in.readInt();
        quantity = in.readInt();
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        // A 0 byte means no double follows; reading a double anyway would shift every later value.
        defaultPrice = in.readByte() != 0 ? in.readDouble() : null;
        venuePrices = VenuePrices.read(in);
    }

    public static final Creator<CurrentOrderItem> CREATOR = new Creator<CurrentOrderItem>() {
        @Override
        public CurrentOrderItem createFromParcel(Parcel in) {
            return new CurrentOrderItem(in);
        }

        @Override
        public CurrentOrderItem[] newArray(int size) {
            return new CurrentOrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemID);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeDouble(price);
        dest.writeInt(points);
        dest.writeInt(quantity);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
        // Writes 1 and then the double, or only 0, because a null Double cannot be written as a
        // double.
        dest.writeByte((byte) (defaultPrice != null ? 1 : 0));
        if (defaultPrice != null) {
            dest.writeDouble(defaultPrice);
        }
        VenuePrices.write(dest, venuePrices);
    }
}
