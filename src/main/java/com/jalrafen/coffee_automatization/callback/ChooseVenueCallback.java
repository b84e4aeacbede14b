/*
 * Has a single method with no arguments, so the chosen venue is not passed.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a venue has been picked in the venue chooser.
 */
public interface ChooseVenueCallback {
    void itemClick();
}
