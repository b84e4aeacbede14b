/*
 * Lists a product's modifiers as rows: one row per group modifier, then one extra row for all
 * single modifiers together when any exist. Each row shows a title and a summary of what is
 * currently chosen, read from the counts stored on the modifier objects. A tap hands the product,
 * the tapped group or the whole single-modifier list, and the position to the OnItemClickListener.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

public class ModifiersListAdapter extends RecyclerView.Adapter<ModifiersListAdapter.ViewHolder> {

    /**
     * Its modifier lists drive both the row count and each row's text; getGroupModifiers and
     * getSingleModifiers must not return null.
     */
    private Product product;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public ModifiersListAdapter(Product product, OnItemClickListener onItemClickListener, Context mContext) {
        this.product = product;
        this.onItemClickListener = onItemClickListener;
        this.mContext = mContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;
        TextView selectedItems;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            this.title = (TextView) view.findViewById(R.id.title_text_view);
            this.selectedItems = (TextView) view.findViewById(R.id.selected_text_view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modifier_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The summary is built as "title, " pieces and the trailing ", " is cut off below.
        String selectedText = "";
        // The position just past the last group is the extra single-modifier row: with 2 groups it
        // is position 2.
        if (product.getGroupModifiers().size() == position) {
            holder.title.setText(mContext.getString(R.string.singleModifier));
            List<SingleModifier> singleModifierList = product.getSingleModifiers();
            // Only modifiers with a positive count are listed: Milk with count 2 and Syrup with
            // count 1 give "Milk x2, Syrup x1" after trimming.
            for (int i = 0; i < singleModifierList.size(); i++) {
                if (singleModifierList.get(i).getCount() > 0) {
                    selectedText = selectedText + singleModifierList.get(i).getTitle() + " x" + singleModifierList.get(i).getCount() + ", ";
                }
            }

            if (!TextUtils.isEmpty(selectedText)) {
                selectedText = selectedText.substring(0, selectedText.length() - 2);
                holder.selectedItems.setText(selectedText);
                // The colour is set in every branch because a recycled holder may still carry the
                // main colour from a required, empty group row.
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The single-modifier row hands over the product's whole single-modifier list.
                    onItemClickListener.onItemModifierClick(product, product.getSingleModifiers(), position);
                }
            });
        } else {
            final GroupModifier modifier = product.getGroupModifiers().get(position);
            holder.title.setText(modifier.getTitle());
            // Choices with a positive count are listed by title alone, without their count.
            if (modifier.getChoicesCount() > 0) {
                for (Choice choice: modifier.getChoices()) {
                    if(choice.getCount() > 0)
                    selectedText = selectedText + choice.getTitle() + ", ";
                }
            }
            Helper.logError("selectedText", "selectedText: " + selectedText);
            Helper.logError("isRequired", "isRequired"+modifier.isRequired());
            // Serialisation is only for logging; an IOException is caught and printed so binding
            // goes on.
            try {
                Helper.logError("modifier", "modifier"+ LoganSquare.serialize(modifier));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With nothing chosen, a required group prompts in the main colour, while an optional
            // one shows the plain nothing-chosen text.
            if (!TextUtils.isEmpty(selectedText)) {
                selectedText = selectedText.substring(0, selectedText.length() - 2);
                holder.selectedItems.setText(selectedText);
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else if (modifier.isRequired()) {
                holder.selectedItems.setText(mContext.getString(R.string.tap_to_choose));
                holder.selectedItems.setTextColor(mContext.getResources().getColor(R.color.main));
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemModifierClick(product, modifier, position);
                }
            });
        }
    }

    /**
     * Replaces the listener from the constructor; bound rows read the field at tap time, so they
     * use the new one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Group rows plus at most one extra row: 2 groups with any single modifiers give 3 rows, 2
        // groups with none give 2.
        return product.getGroupModifiers().size() + ((product.getSingleModifiers().size() > 0) ? 1 : 0);
    }

    /**
     * One overload per row kind, matching the two branches of onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onItemModifierClick(Product product, GroupModifier modifier, int position);

        void onItemModifierClick(Product product, List<SingleModifier> modifiers, int position);
    }
}
