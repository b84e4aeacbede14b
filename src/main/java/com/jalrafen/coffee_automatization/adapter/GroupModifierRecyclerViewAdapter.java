package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * The choices of one group modifier, each with its price for the current venue and how many are
 * chosen. The adapter changes nothing itself: a row tap, "+" and "-" are reported, and the caller
 * changes the group and redraws.
 */
public class GroupModifierRecyclerViewAdapter extends RecyclerView.Adapter<GroupModifierRecyclerViewAdapter.ViewHolder> {

    private GroupModifier groupModifier;
    private Context context;
    /**
     * True for a gift bought with points. Its choices are then shown without prices.
     */
    private boolean isGift;
    private OnItemClickListener onItemClickListener;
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_modifier_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Choice choice = groupModifier.getChoices().get(position);
        holder.title.setText(choice.getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);

        double price = choice.getPrice(UserData.getShopId(context));
        if (isGift || price == 0) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(Helper.getFormattedPrice(price, context));
            BaseAppCompatActivity.coloringAdditionalText(context, holder.price);
        }

        // The count and "-" appear only once the choice is taken.
        int count = choice.getCount();
        holder.count.setText(String.valueOf(count));
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.minus.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceCallback != null) {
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        public TextView count;
        public Button plus;
        public Button minus;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.choice_item_title);
            price = (TextView) view.findViewById(R.id.choice_item_price);
            count = (TextView) view.findViewById(R.id.choice_item_count);
            plus = (Button) view.findViewById(R.id.choice_item_plus);
            minus = (Button) view.findViewById(R.id.choice_item_minus);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
