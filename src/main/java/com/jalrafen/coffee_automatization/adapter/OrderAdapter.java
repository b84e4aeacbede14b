/*
 * Joins three lists of CurrentOrderItem into one run of positions. Each row shows title,
 * modifiers, picture, price and quantity, and items whose ids OrderData holds as unavailable are
 * marked. Quantity changes are made in place on the item objects, and a last "-" removes the entry
 * from its list, so the caller's lists change as well. UpdateOrderCallback is then told whether a
 * gift changed; the adapter never notifies itself, so the callback has to refresh the rows. Gift
 * point limits are read from GiftsData at the moment "+" is pressed.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the order screen: the paid items first, then the gifts bought with points, then the
 * gifts the order itself brings. A row position counts through all three lists in that order.
 * "+" and "-" change the quantity in the order's own lists (a row goes away at 0) and ask the
 * callback to update the order. Items and gifts open for editing on a tap; the order's gifts
 * come from the server and cannot be changed.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    /**
     * Paid items, at positions 0 to items.size() - 1.
     */
    private List<CurrentOrderItem> items;
    /**
     * Gifts bought with points, at the positions right after the items.
     */
    private List<CurrentOrderItem> gifts;
    /**
     * The order's own gifts, at the last positions; they are never edited here.
     */
    private List<CurrentOrderItem> orderGifts;
    /**
     * Called by "+" and "-" without a null check, so it has to be set.
     */
    private UpdateOrderCallback callback;

    /**
     * Any list may be null, which shows as empty.
     */
    public OrderAdapter(Context context, List<CurrentOrderItem> items, List<CurrentOrderItem> gifts,
                        List<CurrentOrderItem> orderGifts, RelativeLayout priceLayout,
                        UpdateOrderCallback callback) {
        this.context = context;
        // Lists are used as given, not copied, so removals here also change the caller's lists.
        this.items = items == null ? new ArrayList<CurrentOrderItem>() : items;
        this.gifts = gifts == null ? new ArrayList<CurrentOrderItem>() : gifts;
        this.orderGifts = orderGifts == null ? new ArrayList<CurrentOrderItem>() : orderGifts;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CurrentOrderItem item = getItem(position);
        // For example, with 2 items, 1 gift and 1 order gift, positions 0 and 1 are items.
        // Position 2 is a gift (2 >= 2 and 2 < 3), and position 3 is an order gift (3 >= 3).
        final boolean isGift = position >= items.size() && position < items.size() + gifts.size();
        final boolean isOrderGift = position >= items.size() + gifts.size();

        holder.title.setText(item.getTitle());
        BaseAppCompatActivity.coloringText(context, holder.title);

        // The two modifier strings are joined directly; when both are empty the line is hidden.
        String modifiers = item.singleModifiersToString() + item.groupModifiersToString();
        if (!TextUtils.isEmpty(modifiers)) {
            holder.modifiers.setText(modifiers);
            holder.modifiers.setVisibility(View.VISIBLE);
            BaseAppCompatActivity.coloringAdditionalText(context, holder.modifiers);
        } else {
            holder.modifiers.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getPic())) {
            Glide.with(context).load(item.getPic()).centerCrop().into(holder.pic);
            holder.pic.setVisibility(View.VISIBLE);
        } else {
            holder.pic.setVisibility(View.GONE);
        }

        // Gifts cost points, e.g. "30 б."; the order's own gifts cost nothing.
        if (isOrderGift) {
            holder.price.setText(context.getString(R.string.order_gift));
        } else if (isGift) {
            holder.price.setText(String.format(Locale.US, "%d б.", item.getPoints()));
        } else {
            // Paid items show their price formatted by Helper.getFormattedPrice.
            holder.price.setText(Helper.getFormattedPrice(item.getPrice(), context));
        }
        BaseAppCompatActivity.coloringTextToBase(context, holder.price);

        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // INVISIBLE hides the buttons for the order's gifts but keeps their space, so the row
        // layout stays the same.
        holder.plus.setVisibility(isOrderGift ? View.INVISIBLE : View.VISIBLE);
        holder.minus.setVisibility(isOrderGift ? View.INVISIBLE : View.VISIBLE);
        BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);

        // Items that the last validation found unavailable are dimmed and struck through.
        List<String> unavailableIds = OrderData.getUnavailableIds(context);
        if (unavailableIds.contains(item.getItemID())) {
            // Both branches set the strike flag and the alpha, so a recycled row never keeps the
            // mark of an earlier item.
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.setAlpha(0.5f);
        } else {
            // Clearing with "& ~" keeps every other paint flag as it was.
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.setAlpha(1f);
        }

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gift needs its points free: the balance less what the basket's gifts use.
                if (isGift && GiftsData.getGiftsBalance(context) - GiftsData.getGiftsCurrentBalance(context) < item.getPoints()) {
                    // For example, a balance of 100 with 80 already in use leaves 20, so a
                    // 30-point gift is refused and the quantity is unchanged.
                    Toast.makeText(context, context.getString(R.string.pointsTooSmall), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The shared item object is changed before the callback runs, so the callback
                // already sees the new quantity.
                item.setQuantity(item.getQuantity() + 1);
                callback.updateOrder(isGift, true);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because earlier removals may have shifted this row.
                int pos = holder.getAdapterPosition();
                // Above 1 the quantity is lowered. At 1 the entry is removed instead, so a
                // quantity never reaches 0.
                if (item.getQuantity() > 1) {
                    item.setQuantity(item.getQuantity() - 1);
                } else if (isGift) {
                    // Turns the adapter position into an index in gifts. For example, with 3
                    // items, a gift at position 4 is gifts index 1.
                    gifts.remove(pos - items.size());
                } else {
                    // For a paid item, the adapter position is also its index in items.
                    items.remove(pos);
                }
                callback.updateOrder(isGift, true);
            }
        });

        if (isOrderGift) {
            // Cleared so that a recycled row that showed an item does not open a product for an
            // order gift.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProduct(item, holder.getAdapterPosition(), isGift);
                }
            });
        }
    }

    /**
     * Opens the product screen on this entry. The screen writes the edited entry back at the same
     * position; for a gift that position counts after all items.
     */
    private void openProduct(CurrentOrderItem item, int position, boolean isGift) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("PRODUCT_FROM_ORDER", item);
        // The adapter position read at tap time, which the product screen uses to put the edited
        // entry back.
        intent.putExtra("PRODUCT_FROM_ORDER_POS", position);
        // The quantity is sent separately from the item.
        intent.putExtra("PRODUCT_FROM_ORDER_QUA", item.getQuantity());
        if (isGift) {
            intent.putExtra("gifts", true);
        }
        context.startActivity(intent);
        // The slide animation is set only when the context is an Activity; otherwise the default
        // transition runs.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left, R.anim.stay);
        }
    }

    /**
     * Walks the three lists in order. For example, with 2 items and 1 gift, position 3 becomes 1
     * after the items. That is not below 1, so orderGifts.get(0) is returned. A position past the
     * total throws.
     */
    private CurrentOrderItem getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        position -= items.size();
        if (position < gifts.size()) {
            return gifts.get(position);
        }
        return orderGifts.get(position - gifts.size());
    }

    @Override
    public int getItemCount() {
        // Must equal the range getItem can resolve, so the three lists are summed in the same
        // order.
        return items.size() + gifts.size() + orderGifts.size();
    }

    /**
     * Public fields looked up once per inflated row and reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title;
        public TextView modifiers;
        public TextView price;
        public TextView quantity;
        public Button plus;
        public Button minus;

        public ViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.order_item_pic);
            title = (TextView) view.findViewById(R.id.order_item_title);
            modifiers = (TextView) view.findViewById(R.id.order_item_modifiers);
            price = (TextView) view.findViewById(R.id.order_item_price);
            quantity = (TextView) view.findViewById(R.id.order_item_quantity);
            plus = (Button) view.findViewById(R.id.order_item_plus);
            minus = (Button) view.findViewById(R.id.order_item_minus);
        }
    }
}
