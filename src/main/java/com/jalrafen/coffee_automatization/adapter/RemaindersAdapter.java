/*
 * Shows one row per venue, taken from the ArrayAdapter's own items, with the amount of a product
 * left at that venue. Each row's amount is found by scanning the remainders list for the venue's
 * id, and the three texts are coloured through BaseAppCompatActivity's helpers.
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
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;

import java.util.List;

/**
 * The venues with how much of a product each one has left. The items are the venues, so a tapped
 * row gives its Venue; a venue the remainders do not mention shows 0.
 */
public class RemaindersAdapter extends ArrayAdapter<Venue> {

    private List<Remainder> remainders;

    public RemaindersAdapter(Context context, List<Venue> venues, List<Remainder> remainders) {
        // The resource id 0 is never inflated, because getView inflates item_remainder itself.
        super(context, 0, venues);
        this.remainders = remainders;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; every text is set again below, so nothing from the
        // previous venue stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_remainder, parent, false);
        }
        Venue venue = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.remainder_venue_title);
        TextView address = (TextView) convertView.findViewById(R.id.remainder_venue_address);
        TextView amount = (TextView) convertView.findViewById(R.id.remainder_amount);

        title.setText(venue.getTitle());
        address.setText(venue.getAddress());
        // The amount enters the remainder_amount format as a string.
        amount.setText(getContext().getString(R.string.remainder_amount, amountAt(venue)));
        BaseAppCompatActivity.coloringText(getContext(), title);
        BaseAppCompatActivity.coloringAdditionalText(getContext(), address);
        BaseAppCompatActivity.coloringTextToBase(getContext(), amount);
        return convertView;
    }

    /**
     * Linear scan where the first match wins: with remainders [(A, 5), (A, 7)] venue A shows "5",
     * and a venue B with no entry shows "0". venue.getId() is the receiver of equals, so every
     * venue must have an id.
     */
    private String amountAt(Venue venue) {
        for (Remainder remainder : remainders) {
            if (venue.getId().equals(remainder.getVenueId())) {
                return String.valueOf(remainder.getAmount());
            }
        }
        return "0";
    }
}
