/*
 * Lists order items in a RecyclerView with one row per item, showing the name with its quantity
 * and the sum. Each row holds a nested RecyclerView for the item's modifiers. bind fills it with
 * an IikoCardItemModsAdapter when modifiers exist and hides it otherwise.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Item;

import java.util.List;
import java.util.Locale;

public class IikoCardOrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Item> items;
    private LayoutInflater inflater;


    public IikoCardOrderItemsAdapter(Context context, List<Item> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        return new ItemViewHolder(inflater.inflate(R.layout.item_iiko_card_order_item, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((ItemViewHolder) holder).bind(items.get(position));
    }

    @Override public int getItemCount() {
        return items.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title, sum;
        RecyclerView mods;

        public ItemViewHolder(final View view) {
            super(view);
            title = view.findViewById(R.id.iiko_card_item_title);
            sum = view.findViewById(R.id.iiko_card_item_sum);
            mods = view.findViewById(R.id.iiko_card_item_mods);
        }

        public void bind(final Item item) {
            // The title is the name followed by the amount, so a name "Latte" with amount 2 gives
            // "Latte x2". Locale.US keeps the decimal separator in the sum a dot.
            title.setText(String.format(Locale.US, "%s x%d", item.getName(), item.getAmount()));
            sum.setText(String.format(Locale.US, "%.02f р.", item.getSum()));
            if (item.getModifiers() != null && !item.getModifiers().isEmpty()) {
                // A new layout manager and adapter are set on every bind, so a recycled row never
                // keeps the modifiers of the item it showed before.
                mods.setHasFixedSize(true);
                // nested list must not scroll on its own
                mods.setLayoutManager(new LinearLayoutManager(mods.getContext()) {
                    @Override public boolean canScrollVertically() {return false;}
                });
                mods.setAdapter(new IikoCardItemModsAdapter(item.getModifiers()));
                mods.setVisibility(View.VISIBLE);
            } else mods.setVisibility(View.GONE);
        }
    }
}
