/*
 * Binds loyalty history entries into rows showing a signed amount, the order id and, for cashback,
 * the order total. The isCashback flag set at construction decides the format for all rows.
 * Cashback rows show rouble amounts with two decimals plus the order sum. Other rows hide the sum
 * and format the amount through Helper.rubConverter.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;
import java.util.Locale;

public class LoyaltyHistoryRecyclerViewAdapter
        extends RecyclerView.Adapter<LoyaltyHistoryRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<LoyaltyHistoryItem> items;
    private boolean isCashback;

    public LoyaltyHistoryRecyclerViewAdapter(Context context, List<LoyaltyHistoryItem> items, boolean isCashback) {
        this.context = context;
        this.items = items;
        this.isCashback = isCashback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loyalty, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoyaltyHistoryItem item = items.get(position);
        // Positive sums are coloured green and all others black. The colour is set on every bind
        // because a recycled holder keeps the last colour it was given.
        if (item.getSum() > 0)
            holder.quantity.setTextColor(context.getResources().getColor(R.color.green_color));
        else holder.quantity.setTextColor(context.getResources().getColor(R.color.black));
        holder.orderId.setText(String.format("#%s", item.getOrder().getOrderId()));
        if (isCashback) {
            holder.orderSum.setVisibility(View.VISIBLE);
            // The plus is prepended only for positive sums, and negative values carry their own
            // minus from the format, so 5 becomes "+5.00 ₽" and -5 becomes "-5.00 ₽".
            holder.quantity.setText(String.format(Locale.US, (item.getSum() > 0 ? "+" : "") + "%.2f ₽", item.getSum()));
            holder.orderSum.setText(String.format(Locale.US, "%.2f ₽", item.getOrder().getTotalSum()));
        } else {
            holder.orderSum.setVisibility(View.GONE);
            // Zero gets no sign here and stays black, matching the > 0 tests above.
            holder.quantity.setText(String.format(Locale.US, (item.getSum() > 0 ? "+" : "") + "%s",
                    Helper.rubConverter(context, item.getSum(), isCashback)));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView quantity;
        public TextView orderId;
        public TextView orderSum;

        public ViewHolder(View view) {
            super(view);
            quantity = (TextView) view.findViewById(R.id.loyalty_quantity);
            orderId = (TextView) view.findViewById(R.id.loyalty_order_id);
            orderSum = (TextView) view.findViewById(R.id.loyalty_order_sum);
        }
    }
}
