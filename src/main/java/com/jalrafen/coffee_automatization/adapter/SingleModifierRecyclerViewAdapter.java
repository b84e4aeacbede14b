/*
 * RecyclerView counterpart of the ListView modifier rows, built on ChoiceViewHolder.
 * onBindViewHolder passes the title, the price for the current shop and the count to the holder.
 * It also wires tap handlers that change the SingleModifier itself and then ask for that one row
 * to be bound again, so the holder receives the new count.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.List;

/**
 * Single modifiers with their price for the current venue and count. "+" and "-" change the
 * modifier's count in place, between 0 and its maximum; the caller reads the counts when its
 * sheet closes.
 */
public class SingleModifierRecyclerViewAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

    private LayoutInflater inflater;
    private List<SingleModifier> modifiers;
    private Context context;

    public SingleModifierRecyclerViewAdapter(LayoutInflater inflater, List<SingleModifier> modifiers, Context context) {
        this.inflater = inflater;
        this.modifiers = modifiers;
        this.context = context;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(inflater.inflate(R.layout.item_modifier_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, int position) {
        final SingleModifier modifier = modifiers.get(position);
        holder.bind(context, modifier.getTitle(), modifier.getPrice(UserData.getShopId(context)), modifier.getCount());

        // One listener serves both the whole row and the "+" button, so tapping anywhere on the
        // row adds one.
        View.OnClickListener plusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts stay between 0 and getMax(); a press at either bound leaves both the
                // modifier and the row unchanged.
                if (modifier.getCount() < modifier.getMax()) {
                    modifier.setCount(modifier.getCount() + 1);
                    // The position is read at click time rather than taken from the bind call,
                    // because the row may have moved since it was bound; notifyItemChanged rebinds
                    // only that row.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        };
        holder.itemView.setOnClickListener(plusListener);
        holder.plus.setOnClickListener(plusListener);
        // Listeners are set on every bind, so a recycled holder always acts on the modifier it
        // shows now.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifier.getCount() > 0) {
                    modifier.setCount(modifier.getCount() - 1);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modifiers.size();
    }
}
