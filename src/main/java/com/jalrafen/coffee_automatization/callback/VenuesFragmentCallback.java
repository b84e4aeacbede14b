/*
 * Passes both the adapter position and the Venue object, so the listener need not look the venue
 * up.
 */
package com.jalrafen.coffee_automatization.callback;

import com.jalrafen.coffee_automatization.model.Venue;

/**
 * A tap on a venue of the venue list.
 */
public interface VenuesFragmentCallback {
    void onVenueClick(int adapterPosition, Venue venue);
}
