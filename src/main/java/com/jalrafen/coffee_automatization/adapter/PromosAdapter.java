/*
 * Binds each Promo to a row inflated from item_iiko_promo, whose holder looks up the picture,
 * title and description views once. On every bind the title is tinted with the active elements
 * colour from the stored loyalty card settings. The picture is either loaded by Glide with a
 * centre crop or hidden when the promo has no picture URL.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.model.Promo;

import java.util.List;

/**
 * The loyalty card promotions: picture, title and description. The list instance is the caller's,
 * which refills it and notifies.
 */
public class PromosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Promo> promos;
    private LayoutInflater inflater;

    public PromosAdapter(Context context, List<Promo> promos) {
        this.context = context;
        this.promos = promos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * There is only one view type, so every holder is a PromoViewHolder; the cast in
     * onBindViewHolder relies on this.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new PromoViewHolder(inflater.inflate(R.layout.item_iiko_promo, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((PromoViewHolder) holder).bind(promos.get(position));
    }

    @Override public int getItemCount() {
        return promos.size();
    }

    class PromoViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        AppCompatTextView title, description;

        public PromoViewHolder(final View view) {
            super(view);
            pic = view.findViewById(R.id.iiko_promo_pic);
            title = view.findViewById(R.id.iiko_promo_title);
            description = view.findViewById(R.id.iiko_promo_description);
        }

        public void bind(final Promo promo) {
            title.setText(promo.getTitle());
            // The colour is read and parsed on every bind; its getter falls back to "#000000" when
            // the settings give none, so parseColor always receives a colour string.
            title.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            description.setText(promo.getDescription());
            // Both branches set visibility because holders are recycled: a row that hid its
            // picture for one promo must show it again for the next. A null or empty URL both
            // count as no picture.
            if (!TextUtils.isEmpty(promo.getPic())) {
                Glide.with(context).load(promo.getPic()).centerCrop().into(pic);
                pic.setVisibility(View.VISIBLE);
            } else {
                pic.setVisibility(View.GONE);
            }
        }
    }
}
