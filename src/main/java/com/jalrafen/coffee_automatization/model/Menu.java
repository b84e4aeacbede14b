/*
 * Wraps the list of top-level categories received as JSON and offers a static pass that gives each
 * product's group modifiers their default choice. The pass goes through a category's products and
 * then recurses into its subcategories, changing the Choice objects in place, so every holder of
 * those objects sees the new counts.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole menu as the server sends it: {"menu": [Category, ...]}.
 */
@JsonObject
public class Menu {

    @JsonField
    public List<Category> menu = new ArrayList<>();

    public List<Category> getMenu() {
        return menu;
    }

    public void setMenu(List<Category> menu) {
        this.menu = menu;
    }

    /**
     * Pre-selects the default choice of every group modifier in the category, its subcategories
     * included. A group that already has a choice is left alone, so running it twice changes
     * nothing.
     */
    public static void setDefaultGroupModifier(Category category) {
        // Each of getItems, getGroupModifiers, getChoices and getCategories has to return a
        // non-null list; a null one throws here.
        for (Product product : category.getItems()) {
            for (GroupModifier groupModifier : product.getGroupModifiers()) {
                if (groupModifier.getChoicesCount() > 0) {
                    continue;
                }
                for (Choice choice : groupModifier.getChoices()) {
                    if (choice.isDefault()) {
                        // Only the first default choice in a group gets count 1 because of the
                        // break. A group with choices A (not default), B (default) and C (default)
                        // ends with B at 1 and A and C untouched.
                        choice.setCount(1);
                        break;
                    }
                }
            }
        }
        for (Category subCategory : category.getCategories()) {
            setDefaultGroupModifier(subCategory);
        }
    }

    @Override
    public String toString() {
        // A null menu prints as 0 categories instead of throwing.
        return "Menu{categories=" + (menu == null ? 0 : menu.size()) + "}";
    }
}
