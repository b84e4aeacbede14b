/*
 * Renders one row per loyalty balance, reusing the order-item row layout with its nested list
 * hidden. The list reference is kept as given, so later changes to it appear only after its owner
 * notifies the adapter.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Balance;

import java.util.List;
import java.util.Locale;

/**
 * One row per loyalty program balance: the program name and the amount with its unit.
 */
public class IikoCardBillsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and never changed here; it must not be null, since getItemCount reads its
     * size.
     */
    private List<Balance> balances;
    private LayoutInflater inflater;

    public IikoCardBillsAdapter(Context context, List<Balance> balances) {
        this.balances = balances;
        // Created once from the constructor's context and used for every row.
        inflater = LayoutInflater.from(context);
    }

    /**
     * There is only one view type, so the cast in onBindViewHolder always holds.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new BalanceViewHolder(inflater.inflate(R.layout.item_iiko_card_order_item, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((BalanceViewHolder) holder).bind(balances.get(position));
    }

    @Override public int getItemCount() {
        return balances.size();
    }

    /**
     * Holds the two text views of the shared layout. The nested list view is hidden once, at
     * creation, so it stays hidden when the row is recycled.
     */
    class BalanceViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title, sum;

        public BalanceViewHolder(final View view) {
            super(view);
            title = view.findViewById(R.id.iiko_card_item_title);
            sum = view.findViewById(R.id.iiko_card_item_sum);
            // The row layout is shared with order items; a balance has no nested list.
            view.findViewById(R.id.iiko_card_item_mods).setVisibility(View.GONE);
        }

        public void bind(final Balance balance) {
            title.setText(balance.getName());
            // For example 120.5 bonuses give "120.50 бон.".
            sum.setText(String.format(Locale.US, "%.2f %s", balance.getBalance(), balance.programTypeStr()));
        }
    }
}
