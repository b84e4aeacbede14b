/*
 * Records one modifier of a stored order line and turns it back into a menu object. Each lookup
 * first finds the product by id with the recursive findProduct, then scans that product's group or
 * single modifiers for a matching id. It returns a copy made with the modifier's copy constructor,
 * never the menu's own instance.
 */
package com.jalrafen.coffee_automatization.model;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A modifier of a sent order line: a group modifier id with quantity 1, or a single modifier
 * id with its count.
 */
@JsonObject
public class OrderHistoryModifier {

    @JsonField
    public String id;

    @JsonField
    public int quantity;

    public OrderHistoryModifier() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * A copy of the group modifier with this id of the product itemId in the menu, or null when
     * the menu has no such product or group.
     */
    public GroupModifier getGroupModifier(Context context, String itemId, List<Category> menu) {
        // Returns null early when no product is found or its group modifier list is null, before
        // any id is compared.
        Product product = findProduct(itemId, menu);
        if (product == null || product.getGroupModifiers() == null) {
            return null;
        }
        for (GroupModifier groupModifier : product.getGroupModifiers()) {
            // A null id never matches, so a modifier without an id always yields null.
            if (id != null && id.equals(groupModifier.getId())) {
                return new GroupModifier(groupModifier);
            }
        }
        return null;
    }

    /**
     * A copy of the single modifier with this id of the product itemId in the menu, its count
     * set to this quantity, or null when the menu has no such product or modifier.
     */
    public SingleModifier getSingleModifier(Context context, String itemId, List<Category> menu) {
        Product product = findProduct(itemId, menu);
        if (product == null || product.getSingleModifiers() == null) {
            return null;
        }
        for (SingleModifier singleModifier : product.getSingleModifiers()) {
            if (id != null && id.equals(singleModifier.getModifier_id())) {
                // Only the copy gets this quantity. With quantity 2 the returned modifier has
                // count 2, while the menu's own modifier object keeps its count.
                SingleModifier copy = new SingleModifier(singleModifier);
                copy.setCount(quantity);
                return copy;
            }
        }
        return null;
    }

    /** The product with this id in the categories or, depth first, their subcategories; null when none has it. */
    public static Product findProduct(String itemId, List<Category> categories) {
        // The null check on categories ends the recursion for a category without subcategories; a
        // null itemId finds nothing.
        if (categories == null || itemId == null) {
            return null;
        }
        for (Category category : categories) {
            if (category.getItems() != null) {
                for (Product product : category.getItems()) {
                    if (itemId.equals(product.getId())) {
                        return product;
                    }
                }
            }
            // A category's own items are searched before its subcategories, and the whole subtree
            // comes before the next category. For categories [A, B], where A's subcategory S and
            // B's items both hold the id, S's product is returned.
            Product product = findProduct(itemId, category.getCategories());
            if (product != null) {
                return product;
            }
        }
        return null;
    }
}
