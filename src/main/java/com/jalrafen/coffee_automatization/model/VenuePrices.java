/*
 * Static helpers that the models with per-venue prices share to look up, copy and parcel the
 * venue_prices map. The private constructor keeps the class from being instantiated.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * The one price rule of products and modifiers: a default "price", and an optional
 * "venue_prices" map from venue id to the price in that venue.
 */
final class VenuePrices {

    private VenuePrices() {
    }

    /**
     * Falls back to defaultPrice when the map is null, when venueId is null, or when the venue has
     * no entry in the map.
     */
    static double price(double defaultPrice, Map<String, Double> venuePrices, String venueId) {
        if (venuePrices != null && venueId != null) {
            Double venuePrice = venuePrices.get(venueId);
            if (venuePrice != null) {
                return venuePrice;
            }
        }
        return defaultPrice;
    }

    static Map<String, Double> copy(Map<String, Double> venuePrices) {
        return venuePrices == null ? null : new HashMap<>(venuePrices);
    }

    static void write(Parcel dest, Map<String, Double> venuePrices) {
        if (venuePrices == null) {
            // -1 marks a null map, so read can return null instead of an empty map. A real map
            // writes its size first, then a key and a value for each entry.
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(venuePrices.size());
        for (Map.Entry<String, Double> entry : venuePrices.entrySet()) {
            dest.writeString(entry.getKey());
            // A null value is written as 0. After a parcel round trip, that venue therefore prices
            // at 0 rather than falling back to the default price.
            dest.writeDouble(entry.getValue() == null ? 0 : entry.getValue());
        }
    }

    static Map<String, Double> read(Parcel in) {
        int size = in.readInt();
        // Any negative size means the map was null when written.
        if (size < 0) {
            return null;
        }
        Map<String, Double> venuePrices = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // Entries come back in the order they were written. Map order does not matter because
            // the map is only used for lookups by key.
            venuePrices.put(key, in.readDouble());
        }
        return venuePrices;
    }
}
