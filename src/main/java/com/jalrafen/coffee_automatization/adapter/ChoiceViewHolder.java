/*
 * Holds the views of one modifier choice row and fills them through bind.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * A row of item_modifier_choice (title, price, count, "+" and "-"), shared by the modifier adapters.
 */
public class ChoiceViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView price;
    public TextView count;
    public Button plus;
    public Button minus;

    public ChoiceViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.choice_item_title);
        price = (TextView) view.findViewById(R.id.choice_item_price);
        count = (TextView) view.findViewById(R.id.choice_item_count);
        plus = (Button) view.findViewById(R.id.choice_item_plus);
        minus = (Button) view.findViewById(R.id.choice_item_minus);
    }

    /**
     * Shows the title, the price (hidden when 0) and the count; the count and "-" appear only once
     * the item is taken.
     */
    void bind(Context context, String titleText, double priceValue, int countValue) {
        title.setText(titleText);
        BaseAppCompatActivity.coloringText(context, title);

        // The price is compared to exactly 0; a free choice shows no price line.
        if (priceValue == 0) {
            price.setVisibility(View.GONE);
        } else {
            price.setVisibility(View.VISIBLE);
            price.setText(Helper.getFormattedPrice(priceValue, context));
            BaseAppCompatActivity.coloringAdditionalText(context, price);
        }

        count.setText(String.valueOf(countValue));
        // INVISIBLE rather than GONE keeps the space, so "+" does not shift when the count
        // changes. A count of 0 shows only "+", while a count of 2 shows "2", "-" and "+".
        count.setVisibility(countValue > 0 ? View.VISIBLE : View.INVISIBLE);
        minus.setVisibility(countValue > 0 ? View.VISIBLE : View.INVISIBLE);
        // Both buttons are recoloured on every bind, because recycled rows may come from another
        // choice.
        BaseAppCompatActivity.coloringButtonText(context, plus, false);
        BaseAppCompatActivity.coloringButtonText(context, minus, false);
    }
}
