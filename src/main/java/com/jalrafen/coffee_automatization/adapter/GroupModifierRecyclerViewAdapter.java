/*
 * Shows a group modifier's choices through ChoiceViewHolder with title, price and count. Taps are
 * forwarded by position to two optional receivers: a row tap goes to OnItemClickListener, and "+"
 * and "-" go to ChoiceCallback's addChoice and removeChoice. Prices come from the shop id in
 * UserData at bind time. The adapter never touches the group or calls notify, so the receivers
 * have to change the group and refresh the adapter before new counts appear.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;

/**
 * The choices of one group modifier, each with its price for the current venue and how many are
 * chosen. The adapter changes nothing itself: a row tap, "+" and "-" are reported, and the caller
 * changes the group and redraws.
 */
public class GroupModifierRecyclerViewAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

    private GroupModifier groupModifier;
    private Context context;
    /**
     * True for a gift bought with points. Its choices are then shown without prices.
     */
    private boolean isGift;
    /**
     * May stay unset, in which case a row tap does nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * May stay unset, in which case "+" and "-" are ignored.
     */
    private ChoiceCallback choiceCallback;

    public GroupModifierRecyclerViewAdapter(GroupModifier groupModifier, Context context, boolean isGift) {
        this.groupModifier = groupModifier;
        this.context = context;
        this.isGift = isGift;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setChoiceCallback(ChoiceCallback choiceCallback) {
        this.choiceCallback = choiceCallback;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, not from the stored one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_modifier_choice, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, int position) {
        Choice choice = groupModifier.getChoices().get(position);
        // For a gift, 0 goes to bind in place of the shop price. For example, a choice priced 20
        // at the current shop is passed as 0 when isGift is true.
        holder.bind(context, choice.getTitle(), isGift ? 0 : choice.getPrice(UserData.getShopId(context)), choice.getCount());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it stays right after rows move.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceCallback != null) {
                    // Only the position is sent; whether a choice may be added is left to the
                    // callback.
                    choiceCallback.addChoice(holder.getAdapterPosition());
                }
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceCallback != null) {
                    choiceCallback.removeChoice(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groupModifier.getChoices().size();
    }

    /**
     * Reports the row tap only; "+" and "-" go through ChoiceCallback instead.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
