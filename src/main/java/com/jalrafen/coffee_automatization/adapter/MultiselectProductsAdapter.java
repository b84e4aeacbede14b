/*
 * Shows products as rows with an optional round picture, a title and a radio mark, and keeps one
 * chosen index. Each row's mark is set from that index at bind time, so after setSelectedItem the
 * caller has to notify the adapter for the marks to move. getSelectedProduct turns the index back
 * into a product, or null when it points at no row.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.util.List;

/**
 * Products to choose one from: picture, title and a mark on the chosen one. A tap only reports
 * the product; the listener moves the mark with setSelectedItem.
 */
public class MultiselectProductsAdapter extends RecyclerView.Adapter<MultiselectProductsAdapter.ViewHolder> {

    private List<Product> items;
    private Context context;
    /**
     * Index of the chosen product, -1 while none is chosen.
     */
    private int selectedItemIndex;
    private OnItemClickListener onItemClickListener;

    /**
     * @param selectedProduct the product marked at the start, or null for none
     */
    public MultiselectProductsAdapter(List<Product> items, Product selectedProduct, Context context) {
        this.items = items;
        this.context = context;
        // indexOf compares with equals. A null or absent product gives -1, meaning none. A product
        // listed twice is marked at its first position.
        this.selectedItemIndex = items.indexOf(selectedProduct);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public void setSelectedItem(int position) {
        // No range check here. An index outside the list marks no row, and getSelectedProduct then
        // returns null.
        selectedItemIndex = position;
    }

    public Product getSelectedProduct() {
        // For example, an index of 5 with 3 products, or -1, returns null instead of throwing.
        if (selectedItemIndex < 0 || selectedItemIndex >= items.size()) {
            return null;
        }
        return items.get(selectedItemIndex);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multiselect_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Product product = items.get(position);
        holder.title.setText(product.getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);
        BaseAppCompatActivity.coloringRadioButton(context, holder.mark);
        // Every bind sets the mark to either true or false, so a recycled row never keeps a stale
        // mark.
        holder.mark.setChecked(position == selectedItemIndex);

        // With a picture URL, Glide crops it to the centre and then to a circle through
        // CropCircle.
        if (!TextUtils.isEmpty(product.getPic())) {
            Glide.with(context).load(product.getPic()).centerCrop()
                    .bitmapTransform(new CropCircle(context)).into(holder.pic);
            holder.pic.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the picture's space, so the title stays where it is in rows that
            // have a picture.
            holder.pic.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The product is the one captured at bind, while the position is read at click
                    // time.
                    onItemClickListener.onItemClick(product, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Public fields, filled once per inflated row and reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title;
        public AppCompatRadioButton mark;

        public ViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.multiselect_pic);
            title = (TextView) view.findViewById(R.id.multiselect_title);
            mark = (AppCompatRadioButton) view.findViewById(R.id.multiselect_mark);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Product product, int position);
    }
}
