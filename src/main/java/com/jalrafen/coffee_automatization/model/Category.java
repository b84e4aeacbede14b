/*
 * Describes one node of the menu tree as read from JSON: its info plus either products or child
 * categories. Child categories are Category objects, so the tree nests to any depth. As a
 * Parcelable a whole subtree can travel in an Intent or Bundle. Writing and reading walk the tree
 * depth-first through the typed lists, and both sides must keep the order info, items, categories.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu category. A category with items is a leaf; one without items holds subcategories.
 */
@JsonObject
public class Category implements Parcelable {

    @JsonField
    public Info info;

    @JsonField
    public List<Product> items = new ArrayList<>();

    @JsonField
    public List<Category> categories = new ArrayList<>();

    public Category() {
    }

    public Info getInfo() {
        return info;
    }

    public List<Product> getItems() {
        return items;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The category picture is the one of its info.
     */
    public String getPic() {
        // Throws NullPointerException when info is null, as it is on a category made with the
        // empty constructor.
        return info.getPic();
    }

    protected Category(Parcel in) {
        // Info's class loader is passed so that the nested Parcelable can be recreated.
        info = in.readParcelable(Info.class.getClassLoader());
        items = in.createTypedArrayList(Product.CREATOR);
        // Recurses through Category.CREATOR for each child.
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        dest.writeTypedList(items);
        dest.writeTypedList(categories);
    }
}
