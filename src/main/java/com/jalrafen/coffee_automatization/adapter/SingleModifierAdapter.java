/*
 * Builds ListView rows for single modifiers and edits the SingleModifier objects themselves when
 * "+" or "-" is pressed, so the caller's list ends up holding the chosen counts. Each change calls
 * notifyDataSetChanged, which makes the ListView call getView again and show the new count.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * ListView version of the single modifier rows: title, price for the current venue, count, and
 * "+"/"-" that change the count in place between 0 and the modifier's maximum.
 */
public class SingleModifierAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SingleModifier> modifiers;

    public SingleModifierAdapter(Context context, LayoutInflater inflater, List<SingleModifier> modifiers) {
        this.context = context;
        this.inflater = inflater;
        this.modifiers = modifiers;
    }

    @Override
    public int getCount() {
        return modifiers.size();
    }

    @Override
    public SingleModifier getItem(int position) {
        return modifiers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not say which modifier a row holds after
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the views are looked up and both listeners are set again on every
        // call; the new listeners replace those bound to the modifier the row showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_modifier_choice, parent, false);
        }
        final SingleModifier modifier = modifiers.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.choice_item_title);
        TextView price = (TextView) convertView.findViewById(R.id.choice_item_price);
        TextView count = (TextView) convertView.findViewById(R.id.choice_item_count);
        Button plus = (Button) convertView.findViewById(R.id.choice_item_plus);
        Button minus = (Button) convertView.findViewById(R.id.choice_item_minus);

        title.setText(modifier.getTitle());
        // The price depends on the shop id stored in UserData, so it is read for each row at draw
        // time.
        price.setText(Helper.getFormattedPrice(modifier.getPrice(UserData.getShopId(context)), context));
        count.setText(String.valueOf(modifier.getCount()));
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes above the maximum: with max 2 and count 2 a press does
                // nothing and no redraw happens.
                if (modifier.getCount() < modifier.getMax()) {
                    modifier.setCount(modifier.getCount() + 1);
                    // Redraws every row; the counts live in the modifiers, not in the views.
                    notifyDataSetChanged();
                }
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise the count never drops below 0, so "-" at 0 is ignored.
                if (modifier.getCount() > 0) {
                    modifier.setCount(modifier.getCount() - 1);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
}
