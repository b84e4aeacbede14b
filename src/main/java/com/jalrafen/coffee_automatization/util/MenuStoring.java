/*
 * Process-wide singleton holding a flat id -> Category map built from the nested menu tree.
 * Calling newCategoryMap and then putCategories replaces the menu, and getCategory reads it. All
 * access is synchronized on the instance.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory lookup of the loaded menu's categories, subcategories included, by their id.
 */
public class MenuStoring {
    private static MenuStoring instance;
    /**
     * Holds top-level and nested categories in one map, so a category at any depth is found with
     * one lookup.
     */
    private Map<String, Category> categoryMap = new HashMap<>();

    private MenuStoring() {
    }

    public static synchronized MenuStoring getInstance() {
        if (instance == null) {
            instance = new MenuStoring();
        }
        return instance;
    }

    /**
     * The category with this id, or null when the stored menu has none.
     */
    public synchronized Category getCategory(String categoryId) {
        return categoryMap.get(categoryId);
    }

    /**
     * Forgets every stored category, before a new menu is stored.
     */
    public synchronized void newCategoryMap() {
        // Without this step, putCategories alone would keep the ids of a previous menu.
        categoryMap = new HashMap<>();
    }

    /**
     * Stores the categories of a menu and, recursively, their subcategories by id. Called
     * whenever a menu is stored or loaded.
     */
    public synchronized void putCategories(List<Category> categories) {
        for (Category category : categories) {
            // A repeated id keeps the category stored last. The tree is walked depth-first.
            // synchronized is reentrant, so the recursive call does not block.
            categoryMap.put(category.getInfo().getId(), category);
            putCategories(category.getCategories());
        }
    }
}
