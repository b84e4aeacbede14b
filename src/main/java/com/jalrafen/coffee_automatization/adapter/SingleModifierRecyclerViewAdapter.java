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
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Single modifiers with their price for the current venue and count. "+" and "-" change the
 * modifier's count in place, between 0 and its maximum; the caller reads the counts when its
 * sheet closes.
 */
public class SingleModifierRecyclerViewAdapter extends RecyclerView.Adapter<SingleModifierRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<SingleModifier> modifiers;
    private Context context;

    public SingleModifierRecyclerViewAdapter(LayoutInflater inflater, List<SingleModifier> modifiers, Context context) {
        this.inflater = inflater;
        this.modifiers = modifiers;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_modifier_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SingleModifier modifier = modifiers.get(position);
        holder.title.setText(modifier.getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);

        double price = modifier.getPrice(UserData.getShopId(context));
        if (price == 0) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(Helper.getFormattedPrice(price, context));
            BaseAppCompatActivity.coloringAdditionalText(context, holder.price);
        }

        int count = modifier.getCount();
        holder.count.setText(String.valueOf(count));
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.minus.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);

        View.OnClickListener plusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifier.getCount() < modifier.getMax()) {
                    modifier.setCount(modifier.getCount() + 1);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        };
        holder.itemView.setOnClickListener(plusListener);
        holder.plus.setOnClickListener(plusListener);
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
}
