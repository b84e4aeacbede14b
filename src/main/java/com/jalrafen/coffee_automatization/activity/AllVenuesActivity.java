/*
 * Shows one list of venues that serves two purposes, chosen by an intent flag read once in
 * onCreate. In picker mode a tap returns the tapped position to the caller. In browse mode a tap
 * records an analytics event and opens the venue's detail screen with the Venue object itself.
 * Back always cancels.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

/**
 * All venues, in the order of LoadedData.getVenues. With the boolean extra "show_button" a tap
 * chooses the venue: the activity finishes RESULT_OK with its index as the int "selected_venue".
 * Without it a tap opens the venue's information screen, which shows it on a map.
 */
public class AllVenuesActivity extends BaseAppCompatActivity {

    private Context mContext;
    private List<Venue> venues;
    private boolean showButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;
        showButton = getIntent().getBooleanExtra("show_button", false);
        // This same list is given to the adapter, so a tap position indexes it directly.
        venues = LoadedData.getVenues(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.coffeeShops);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new VenuesAdapter(mContext, venues, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Venue venue = venues.get(position);
                if (showButton) {
                    Intent result = new Intent();
                    // Only the index is returned. The caller must read the same LoadedData list,
                    // in the same order, for the index to name the same venue.
                    result.putExtra("selected_venue", position);
                    setResult(RESULT_OK, result);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.right);
                } else {
                    // The label joins id and position; for example, venue 12 at row 3 gives "12,
                    // 3".
                    AnalyticsTracker.sendEvent(mContext, R.string.venuesScreen, "venue_show", venue.getId() + ", " + position);
                    Intent intent = new Intent(mContext, VenueInformationActivity.class);
                    // The cast selects the Parcelable overload of putExtra.
                    intent.putExtra("venue", (Parcelable) venue);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left, R.anim.stay);
                }
            }
        });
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
        // Whether a venue was being picked or not, leaving without a tap gives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
