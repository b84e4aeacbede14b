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
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * The choices of a group modifier where a choice can be taken several times. A row tap or "+"
 * asks the listener to add the choice (the group decides whether it may). "-" takes one off
 * here, then tells the listener.
 */
public class GroupModifierMultipleRecyclerViewAdapter extends RecyclerView.Adapter<GroupModifierMultipleRecyclerViewAdapter.ViewHolder> {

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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_modifier_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Choice choice = groupModifier.getChoices().get(position);
        holder.title.setText(choice.getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);

        double price = choice.getPrice(UserData.getShopId(context));
        if (price == 0) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(Helper.getFormattedPrice(price, context));
            BaseAppCompatActivity.coloringAdditionalText(context, holder.price);
        }

        int count = choice.getCount();
        holder.count.setText(String.valueOf(count));
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.minus.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);

        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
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
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemDescreasedClick(pos);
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
        void onItemClick(int pos);

        void onItemDescreasedClick(int pos);
    }
}
