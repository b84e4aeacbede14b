/*
 * Shows the choices of one GroupModifier as grid cells using ChoiceViewHolder. The counts live in
 * the GroupModifier; the adapter only reads them and asks it to add or remove. After each change
 * the row is rebound and callback.updateModifier lets the host refresh totals.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ModifierCallback;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * The choices of one group modifier as cells of a grid. A tap or "+" adds the choice while the
 * group allows it, "-" takes one off; the host is told after every change.
 */
public class GridGroupModifiersAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

    private GroupModifier groupModifier;
    private ModifierCallback callback;

    public GridGroupModifiersAdapter(FragmentManager fragmentManager, GroupModifier groupModifier, ModifierCallback callback) {
        this.groupModifier = groupModifier;
        this.callback = callback;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_modifier_choice, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, int position) {
        // The position indexes straight into the modifier's choice list, which getItemCount also
        // reads.
        Choice choice = groupModifier.getChoices().get(position);
        holder.title.setText(choice.getTitle());
        holder.price.setText(Helper.getFormattedPrice(
                choice.getPrice(UserData.getShopId(holder.itemView.getContext())), holder.itemView.getContext()));
        holder.count.setText(String.valueOf(choice.getCount()));

        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addChoice reports whether the count changed, and only then is the row redrawn;
                // the host is told in either case.
                if (groupModifier.addChoice(holder.getAdapterPosition())) {
                    notifyItemChanged(holder.getAdapterPosition());
                }
                callback.updateModifier();
            }
        };
        holder.itemView.setOnClickListener(addListener);
        // A tap anywhere on the cell and a tap on "+" do the same thing.
        holder.plus.setOnClickListener(addListener);
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is redrawn after every removal, whatever its outcome.
                groupModifier.removeChoice(holder.getAdapterPosition());
                notifyItemChanged(holder.getAdapterPosition());
                callback.updateModifier();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The grid size follows the live choice list of the modifier.
        return groupModifier.getChoices().size();
    }
}
