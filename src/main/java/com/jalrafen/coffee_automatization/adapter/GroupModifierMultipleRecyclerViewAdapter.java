/*
 * Lists a group modifier's choices through ChoiceViewHolder. Each row shows the title, the price
 * for the shop id stored in UserData and the chosen count. A row tap and "+" share one listener
 * that only reports the position. "-" calls removeChoice on the group at that position, rebinds
 * every row, and then reports the same position through onItemDescreasedClick. The listener is
 * optional: without one, "+" does nothing, while "-" still removes.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;

/**
 * The choices of a group modifier where a choice can be taken several times. A row tap or "+"
 * asks the listener to add the choice (the group decides whether it may). "-" takes one off
 * here, then tells the listener.
 */
public class GroupModifierMultipleRecyclerViewAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

    private LayoutInflater inflater;
    private GroupModifier groupModifier;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public GroupModifierMultipleRecyclerViewAdapter(LayoutInflater inflater, GroupModifier groupModifier, Context context) {
        this.inflater = inflater;
        this.groupModifier = groupModifier;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(inflater.inflate(R.layout.item_modifier_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, int position) {
        Choice choice = groupModifier.getChoices().get(position);
        // The shop id is read again at every bind, so a price always matches the shop stored at
        // the moment the row is drawn.
        holder.bind(context, choice.getTitle(), choice.getPrice(UserData.getShopId(context)), choice.getCount());

        // One listener object serves both the row and "+", so the two report in exactly the same
        // way.
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, because the
                    // holder can be moved or rebound after binding.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        };
        holder.itemView.setOnClickListener(addListener);
        holder.plus.setOnClickListener(addListener);
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                groupModifier.removeChoice(pos);
                // Every row is rebound, since the adapter cannot tell which rows removeChoice
                // changed.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    // pos was read before the rebind, so the listener gets the position of the row
                    // that was tapped.
                    onItemClickListener.onItemDescreasedClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groupModifier.getChoices().size();
    }

    /**
     * onItemClick is only a request to add. By the time onItemDescreasedClick arrives, the removal
     * has already been done on the group.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onItemDescreasedClick(int pos);
    }
}
