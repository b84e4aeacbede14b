/*
 * Passes both the suggestion's list position and its title to the listener.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * A tap on the price of a search suggestion.
 */
public interface OnItemPriceClickListener {
    void onItemPriceClick(int position, String title);
}
