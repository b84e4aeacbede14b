/*
 * Shows one stored order: onCreate parses the JSON extra into the order field and fills every
 * fixed view once through setUpViews, and each onResume then rewrites only the status line from
 * the database copy with the same order id. onResume depends on onCreate having set both order and
 * statusTextView first. Delivery type, venue and payment labels come from cached company data,
 * loaded venues and fixed code tables, and each falls back to an empty string. Item rows are
 * inflated straight into a LinearLayout, so every row is built at once with no adapter or
 * recycling.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One order of the local history, passed as the JSON of an OrderHistory in the extra "order".
 * "new_order" adds the success header of an order just sent, "show_share" offers to share the
 * app. The status is read again from the history database on every resume, because order-status
 * pushes update it there.
 */
public class HistoryOrderActivity extends BaseAppCompatActivity {

    /**
     * The activity itself, used as the context for the caches, the history database, Glide and
     * price formatting.
     */
    private Context mContext;
    private OrderHistory order;
    private TextView statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);

        // If parsing fails, the activity finishes before any view is filled, so setUpViews is
        // never reached with a failed parse.
        try {
            order = LoganSquare.parse(getIntent().getStringExtra("order"), OrderHistory.class);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Kept as a field because onResume rewrites it on every return. setUpViews never sets the
        // status text itself.
        statusTextView = (TextView) findViewById(R.id.history_order_status);
        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no order there is nothing to match or show, and the dereferences below would fail.
        if (order == null) {
            return;
        }
        // Linear scan of the whole stored history, and the first entry with the same id wins. When
        // none matches, the status parsed from the intent JSON stays. A null order id never
        // matches, because equals(null) is false.
        for (OrderHistory stored : OrdersHistoryDataBase.readHistoryFromDataBase(mContext)) {
            if (stored.getOrderID() != null && stored.getOrderID().equals(order.getOrderID())) {
                order.setStatus(stored.getStatus());
                break;
            }
        }
        // For example, a stored status of 5 shows the "done" text and 3 shows "in progress".
        statusTextView.setText(statusText(order.getStatus()));
    }

    private void setUpViews() {
        // An empty or null number falls back to the order id, so the title always shows something
        // when the id is set.
        String number = TextUtils.isEmpty(order.getNumber()) ? order.getOrderID() : order.getNumber();
        setTitle(getString(R.string.history_order_number, number));

        TextView successTextView = (TextView) findViewById(R.id.history_order_success);
        // Visible only when the caller passed new_order true. The default false hides it when the
        // screen is opened from the history list.
        successTextView.setVisibility(getIntent().getBooleanExtra("new_order", false) ? View.VISIBLE : View.GONE);
        coloringTextToBase(mContext, successTextView);

        ((TextView) findViewById(R.id.history_order_time)).setText(
                new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(new Date(order.getDeliveryTime())));
        ((TextView) findViewById(R.id.history_order_delivery)).setText(deliveryTypeText(order.getDeliveryType()));

        // Delivery type 2 shows the stored address. Every other type shows the title of the venue
        // whose id matches VenueID. An empty result hides the row instead of leaving it blank.
        TextView placeTextView = (TextView) findViewById(R.id.history_order_place);
        String place = order.getDeliveryType() == 2 ? order.getAddress() : venueTitle(order.getVenueID());
        if (TextUtils.isEmpty(place)) {
            placeTextView.setVisibility(View.GONE);
        } else {
            placeTextView.setText(place);
        }
        ((TextView) findViewById(R.id.history_order_payment)).setText(paymentText(order.getPaymentType()));
        ((TextView) findViewById(R.id.history_order_total)).setText(Helper.getFormattedPrice(order.getTotal(), mContext));

        // A null item list leaves the layout empty. Nothing else in the activity adds rows.
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.history_order_items);
        if (order.getItems() != null) {
            LayoutInflater inflater = getLayoutInflater();
            for (OrderHistoryItem item : order.getItems()) {
                // attachToRoot is false so the row takes the parent's layout params but is
                // returned detached. It is added explicitly below, after it is filled.
                View row = inflater.inflate(R.layout.item_list_row, itemsLayout, false);
                ImageView pic = (ImageView) row.findViewById(R.id.row_pic);
                ((TextView) row.findViewById(R.id.row_title)).setText(
                        String.format(Locale.getDefault(), "%s x%d", item.getTitle(), item.getQuantity()));
                // Gifts are paid with points and stored with price 0.
                String price = item.getPoints() > 0
                        ? getString(R.string.history_order_points, item.getPoints())
                        : Helper.getFormattedPrice(item.getPrice(), mContext);
                ((TextView) row.findViewById(R.id.row_subtitle)).setText(price);
                // With no picture URL the image view is hidden so the row does not keep an empty
                // slot.
                if (!TextUtils.isEmpty(item.getPic())) {
                    pic.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(item.getPic()).fitCenter().into(pic);
                } else {
                    pic.setVisibility(View.GONE);
                }
                itemsLayout.addView(row);
            }
        }

        // The button gets the base colour and a listener only when show_share is true. Otherwise
        // it is removed from the layout.
        AppCompatButton shareButton = (AppCompatButton) findViewById(R.id.history_order_share);
        if (getIntent().getBooleanExtra("show_share", false)) {
            shareButton.setVisibility(View.VISIBLE);
            coloringButtonBackground(mContext, shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag names the dialog in the fragment manager.
                    ShareDialogFragment.newInstance().show(getSupportFragmentManager(), "share-dialog-fragment-tag");
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 0 is the status of an accepted order; pushes 1 and 5 finish it, as the push handler treats
     * them.
     */
    private String statusText(int status) {
        // Any code not listed, such as 2 or 3, counts as in progress.
        switch (status) {
            case 0:
                return getString(R.string.order_status_accepted);
            case 1:
            case 5:
                return getString(R.string.order_status_done);
            default:
                return getString(R.string.order_status_in_progress);
        }
    }

    private String deliveryTypeText(int deliveryTypeId) {
        // Looks the id up in the delivery types cached for the company. An unknown id gives an
        // empty label.
        DeliveryType type = DeliveryType.getById(deliveryTypeId, CompanyData.getDeliveryTypes(mContext));
        return type != null ? type.getName() : "";
    }

    /**
     * Returns an empty string when no loaded venue has this id, including a null id. The caller
     * then hides the place row.
     */
    private String venueTitle(String venueId) {
        for (Venue venue : LoadedData.getVenues(mContext)) {
            if (venue.getId() != null && venue.getId().equals(venueId)) {
                return venue.getTitle();
            }
        }
        return "";
    }

    /**
     * Payment codes: 0 cash, 1 bank card, 4 PayPal, 5 pay the courier.
     */
    private String paymentText(int paymentType) {
        // Codes outside the table, such as 2 or 3, give an empty payment line.
        switch (paymentType) {
            case 0:
                return getString(R.string.cash_type);
            case 1:
                return getString(R.string.history_order_card);
            case 4:
                return getString(R.string.paypal);
            case 5:
                return getString(R.string.cash_courier_type);
            default:
                return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it plays the same exit animation as
        // the Back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super.onBackPressed has finished the activity, so the
        // slide-out applies to this closing screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
