/*
 * Shows order discounts in a RecyclerView as one fixed header row followed by one row per
 * discount. getItemViewType picks the header for position 0 and the discount layout for every
 * other position. onCreateViewHolder inflates the matching layout, and onBindViewHolder reads
 * discount rows from the list at position minus one, which is why getItemCount adds one. The
 * header row gets no data bound to it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.ProgramResult;

import java.util.List;
import java.util.Locale;

public class IikoCardOrderDiscountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProgramResult> discounts;
    private LayoutInflater inflater;

    private static final int HEADER = 0;
    private static final int DISCOUNT = 1;


    public IikoCardOrderDiscountsAdapter(Context context, List<ProgramResult> discounts) {
        this.discounts = discounts;
        inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case HEADER:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_iiko_card_order_discount_header,
                        parent, false)) {
                };
            case DISCOUNT:
                return new DiscountViewHolder(inflater.inflate(R.layout.item_iiko_card_order_item, parent, false));
        }
        // Reached only for a view type other than the two constants, and getItemViewType never
        // returns one.
        return null;
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case DISCOUNT:
                // position 0 is the header, so discounts are shifted by one
                ((DiscountViewHolder) holder).bind(discounts.get(position - 1));
                break;

        }

    }

    @Override public int getItemCount() {
        // The extra row is the header, so an empty discount list still shows one row.
        return discounts.size() + 1;
    }

    @Override public int getItemViewType(final int position) {
        if (position == 0) return HEADER;
        return DISCOUNT;
    }


    class DiscountViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title, sum;

        public DiscountViewHolder(final View view) {
            super(view);
            title = view.findViewById(R.id.iiko_card_item_title);
            sum = view.findViewById(R.id.iiko_card_item_sum);
        }

        public void bind(final ProgramResult result) {
            title.setText(String.format(Locale.US, "%s", result.getName()));
            // A positive discount is shown with a minus sign and any other value with a plus,
            // using the absolute value: 12.5 gives "- 12.50 р.", -3 gives "+ 3.00 р.", and zero
            // falls to the plus branch.
            sum.setText(String.format(Locale.US, "%s %.02f р.", result.getDiscount() > 0 ? "-" : "+",
                    Math.abs(result.getDiscount())));
        }
    }
}
