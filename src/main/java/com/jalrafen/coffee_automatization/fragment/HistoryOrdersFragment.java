/*
 * Lists locally stored orders in a ListView whose ArrayAdapter wraps the fragment's own orders
 * list. onResume refills that list from OrdersHistoryDataBase and notifies the adapter, so each
 * return to the screen shows current statuses. A tap serializes the chosen order to JSON and
 * passes it to HistoryOrderActivity, with flags marking it as neither a notification nor a new
 * order and without sharing.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The orders of the local history, newest first as the database gives them. A tap opens the order in HistoryOrderActivity.
 */
public class HistoryOrdersFragment extends Fragment {

    private Context mContext;
    private ListView listView;
    /**
     * Final and shared with the adapter: ArrayAdapter keeps this very list, so it must be changed
     * in place and never replaced, or the rows would stop following it.
     */
    private final List<OrderHistory> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        TextView emptyTextView = (TextView) view.findViewById(R.id.list_empty);
        emptyTextView.setText(R.string.history_orders_empty);
        listView.setEmptyView(emptyTextView);
        listView.setAdapter(new OrdersAdapter(mContext, orders));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                intent.putExtra("notification", false);
                intent.putExtra("new_order", false);
                try {
                    // The position indexes orders directly, which holds because the adapter shows
                    // that list unfiltered; if serialization fails, the activity is not opened.
                    intent.putExtra("order", LoganSquare.serialize(orders.get(position)));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                intent.putExtra("show_share", false);
                startActivity(intent);
                // Applies the slide-in animation to the activity just started; it has to follow
                // startActivity to take effect.
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        return view;
    }

    /**
     * Read again on every resume: a push may have changed a status meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        orders.clear();
        orders.addAll(OrdersHistoryDataBase.readHistoryFromDataBase(mContext));
        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Rows: number and time, then the total.
     */
    private static class OrdersAdapter extends ArrayAdapter<OrderHistory> {

        /**
         * One formatter per adapter, in the device locale: day, short month name, year and 24-hour
         * time.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

        OrdersAdapter(Context context, List<OrderHistory> orders) {
            super(context, 0, orders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_row, parent, false);
            }
            OrderHistory order = getItem(position);
            // Orders without a display number fall back to their id, so a row never shows an empty
            // number.
            String number = TextUtils.isEmpty(order.getNumber()) ? order.getOrderID() : order.getNumber();
            // item_list_row has a picture slot, which these rows never use, so it is hidden on
            // every bind.
            convertView.findViewById(R.id.row_pic).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(
                    getContext().getString(R.string.history_order_number, number) + ", " + format.format(new Date(order.getDeliveryTime())));
            ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(
                    Helper.getFormattedPrice(order.getTotal(), getContext()));
            return convertView;
        }
    }
}
