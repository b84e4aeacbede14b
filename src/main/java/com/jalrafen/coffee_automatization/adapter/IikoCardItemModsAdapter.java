/*
 * Lists the modifiers of one order item, each with name, amount and sum. It uses the order-item
 * row layout with the nested list hidden, and inflates from the parent's context because no
 * context is passed in.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Item;

import java.util.List;
import java.util.Locale;

/**
 * The modifiers of one order item, shown inside that item's row in the same form as the item.
 */
public class IikoCardItemModsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and must not be null, since its size is read for the row count.
     */
    private List<Item> modifiers;

    public IikoCardItemModsAdapter(List<Item> modifiers) {
        this.modifiers = modifiers;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ModViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_iiko_card_order_item, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ModViewHolder) holder).bind(modifiers.get(position));
    }

    @Override public int getItemCount() {
        return modifiers.size();
    }

    class ModViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title, sum;

        public ModViewHolder(final View view) {
            super(view);
            title = view.findViewById(R.id.iiko_card_item_title);
            sum = view.findViewById(R.id.iiko_card_item_sum);
            // Modifiers are not nested any deeper.
            view.findViewById(R.id.iiko_card_item_mods).setVisibility(View.GONE);
        }

        public void bind(final Item modifier) {
            // For example, a modifier "Syrup" with amount 2 gives "Syrup x2". %d fails at runtime
            // unless getAmount returns an integral type.
            title.setText(String.format(Locale.US, "%s x%d", modifier.getName(), modifier.getAmount()));
            // "%.02f" formats like "%.2f", so a sum of 35 gives "35.00" followed by the currency
            // mark. Locale.US keeps the dot whatever the device locale.
            sum.setText(String.format(Locale.US, "%.02f р.", modifier.getSum()));
        }
    }
}
