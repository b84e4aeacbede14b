/*
 * A single method with no arguments, so the listener learns nothing more about the click.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * A tap on the basket button.
 */
public interface OnOrderBasketClickListener {
    void OnOrderBasketClick();
}
