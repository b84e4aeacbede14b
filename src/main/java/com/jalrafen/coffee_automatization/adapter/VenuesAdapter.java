/*
 * Builds a venue row: title, address, and an info line made of the open or closed text, optionally
 * followed by the formatted distance. The title is coloured with the main text colour, and the
 * address and info line with the additional text colour, through BaseAppCompatActivity's helpers.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;
import java.util.Locale;

/**
 * Venue rows in the given order: title, address, and whether the venue is open now, followed by
 * the distance to it when asked for and known.
 */
public class VenuesAdapter extends ArrayAdapter<Venue> {

    /**
     * Fixed at construction; when false the distance is never shown, even when it is known.
     */
    private boolean showDistance;

    public VenuesAdapter(Context context, List<Venue> venues, boolean showDistance) {
        // The resource id 0 is never inflated; getView inflates item_venue itself.
        super(context, 0, venues);
        this.showDistance = showDistance;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_venue, parent, false);
        }
        Venue venue = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.venue_item_title);
        TextView address = (TextView) convertView.findViewById(R.id.venue_item_address);
        TextView info = (TextView) convertView.findViewById(R.id.venue_item_info);

        title.setText(venue.getTitle());
        address.setText(venue.getAddress());

        // For example "Open now · 1.2 km". The distance is in kilometres; 0 means unknown.
        String state = getContext().getString(venue.isIs_open() ? R.string.venue_open : R.string.venue_closed);
        // A distance of 0 or less is left out, so a venue whose distance is not known shows only
        // its open state.
        if (showDistance && venue.getDistance() > 0) {
            // Locale.US formats the number with a decimal point whatever the device language is.
            state = state + " · " + String.format(Locale.US,
                    getContext().getString(R.string.venue_distance_km), venue.getDistance());
        }
        info.setText(state);

        BaseAppCompatActivity.coloringText(getContext(), title);
        BaseAppCompatActivity.coloringAdditionalText(getContext(), address);
        BaseAppCompatActivity.coloringAdditionalText(getContext(), info);
        return convertView;
    }
}
