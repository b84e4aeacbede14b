/*
 * A one-shot thread: after start(), it stores the product's modifier choices under the product's
 * id in ModifiersChoiceDataBase.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;

import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Product;

/**
 * Saves the product's current modifier choices to the database off the main thread.
 */
public class ChoiceThread extends Thread {
    private final Product product;
    private final Context context;

    public ChoiceThread(Product product, Context context) {
        this.product = product;
        // The application context keeps the thread from holding an activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // Modifiers are read when the thread runs, so any changes made between start() and this
        // point are what gets stored.
        ModifiersChoiceDataBase.addChoiceDataBase(product.getId(), product.getGroupModifiers(),
                product.getSingleModifiers(), context);
    }
}
