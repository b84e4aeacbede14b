/*
 * Binds a list of categories to item_category rows and passes taps to the listener. The list is
 * stored as given, so the caller must make any notify calls after changing it. The listener
 * receives the adapter position, which indexes the same list the caller passed in.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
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
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

/**
 * One row per top-level category: its picture and title. A tap reports the row position, which is
 * the index into the same list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context context;
    private List<Category> categories;
    private OnItemClickListener onItemClickListener;

    public CategoryAdapter(Context context, List<Category> categories, OnItemClickListener onItemClickListener) {
        this.context = context;
        // The reference is kept, not copied; getItemCount and the binding read it live.
        this.categories = categories;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Category category = categories.get(position);
        // The title comes from the category's info object, not from the category itself.
        holder.title.setText(category.getInfo().getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);

        // Without a picture the image keeps its space, so the titles stay aligned.
        if (!TextUtils.isEmpty(category.getPic())) {
            Glide.with(context).load(category.getPic()).centerCrop().into(holder.pic);
            holder.pic.setVisibility(View.VISIBLE);
        } else {
            holder.pic.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than the bound position, so the
                // index stays right after rows are inserted or removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title;

        public ViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.category_pic);
            title = (TextView) view.findViewById(R.id.category_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
