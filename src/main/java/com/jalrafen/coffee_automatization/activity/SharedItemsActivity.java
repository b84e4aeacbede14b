/*
 * Loads the products that can be given as a gift with one Volley request and shows them in a list;
 * a tap returns the chosen product to the caller. The products list is the adapter's data; the
 * response refills it and notifies the adapter. The request is tagged with the activity so
 * onDestroy can cancel it. A failed load offers a retry that sends a new request.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The products that can be given to a friend, opened by PresentsFragment for a result. The picked
 * product comes back RESULT_OK as the CurrentOrderItem extra "item".
 */
public class SharedItemsActivity extends BaseAppCompatActivity {

    private Context mContext;
    /**
     * The shared request queue. Every request from this screen is tagged with the activity so
     * onDestroy can cancel them together.
     */
    private VolleyRequestQueue queue;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Final and backing the adapter. Responses clear and refill it instead of replacing it.
     */
    private final List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.CHOOSE_GIFT);

        progressBar = (ProgressBar) findViewById(R.id.list_progress);
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter is attached while the list is still empty. Rows appear when the response
        // fills products and the adapter is notified.
        listView.setAdapter(new ProductsAdapter(mContext, products));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order item is built from the product and the current shop id. That same shop
                // id gives the prices shown in the list.
                CurrentOrderItem item = new CurrentOrderItem();
                item.copyFromProduct(products.get(position), UserData.getShopId(mContext));
                Intent result = new Intent();
                result.putExtra("item", item);
                // The result is set before finish so PresentsFragment receives the item together
                // with RESULT_OK.
                setResult(RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.right);
            }
        });
        loadItems();
    }

    private void loadItems() {
        // Shown for each load, including retries. Both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        SharedItemsRequest request = new SharedItemsRequest(new Response.Listener<List<Product>>() {
            @Override
            public void onResponse(List<Product> response) {
                progressBar.setVisibility(View.GONE);
                // Clearing first means a repeated load replaces the list rather than appending to
                // it. A null response leaves it empty, and the adapter is notified in both cases.
                products.clear();
                if (response != null) {
                    products.addAll(response);
                }
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each Retry tap calls loadItems again, which sends a new request and shows the
                // progress bar again.
                progressBar.setVisibility(View.GONE);
                Snackbar.make(listView, getString(R.string.gift_loading_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadItems();
                            }
                        }).show();
            }
        }, mContext);
        // Volley does not deliver callbacks for cancelled requests. Cancelling by this tag in
        // onDestroy therefore keeps the callbacks from touching views after the activity is gone.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Requests still pending are cancelled before the activity is destroyed.
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // An explicit RESULT_CANCELED, so the caller gets no item when the user leaves by Back or
        // the up arrow.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Rows: picture, title and the price for the current shop.
     */
    private static class ProductsAdapter extends ArrayAdapter<Product> {

        /**
         * The resource id 0 is never used, because getView inflates the row itself.
         */
        ProductsAdapter(Context context, List<Product> products) {
            super(context, 0, products);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_row, parent, false);
            }
            // The price is read for the current shop id each time a row is bound, so rows show the
            // price of that shop.
            Product product = getItem(position);
            ImageView pic = (ImageView) convertView.findViewById(R.id.row_pic);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(product.getTitle());
            ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(
                    Helper.getFormattedPrice(product.getPrice(UserData.getShopId(getContext())), getContext()));
            if (!TextUtils.isEmpty(product.getPic())) {
                pic.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(product.getPic()).fitCenter().into(pic);
            } else {
                pic.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
