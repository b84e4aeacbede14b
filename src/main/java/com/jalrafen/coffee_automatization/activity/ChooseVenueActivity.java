/*
 * Lists the loaded venues with a "remember" checkbox. A tap stores the venue as the shop together
 * with the checkbox state, records an analytics event, and then replaces this screen with
 * MainActivity. The screen has no up arrow or result, so leaving without a tap uses the default
 * Back.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

/**
 * Start-up venue choice, shown by SplashActivity instead of MainActivity when the company asks
 * for it and the user has not asked to remember the choice. The picked venue becomes the shop,
 * then MainActivity starts with the extras this screen was started with (the push data).
 */
public class ChooseVenueActivity extends BaseAppCompatActivity {

    private Context mContext;
    private List<Venue> venues;
    private CheckBox rememberCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;
        // This same list backs the adapter, so a tap position indexes it directly.
        venues = LoadedData.getVenues(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.choose_venue_title);

        rememberCheckBox = (CheckBox) findViewById(R.id.list_check_box);
        rememberCheckBox.setText(R.string.remember_venue_choice);
        rememberCheckBox.setVisibility(View.VISIBLE);
        coloringTextCheckbox(mContext, rememberCheckBox);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new VenuesAdapter(mContext, venues, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Venue venue = venues.get(position);
                // The id, title and remember flag are all written before MainActivity starts, so
                // it already sees the new shop.
                UserData.setShopId(mContext, venue.getId());
                UserData.setVenueTitle(mContext, venue.getTitle());
                // The flag is stored on every choice, so an unchecked box clears any earlier
                // request to remember.
                UserData.setSaveVenueChoose(mContext, rememberCheckBox.isChecked());
                AnalyticsTracker.sendEvent(mContext, R.string.venuesScreen, "venue_chosen", venue.getId() + ", " + position);

                Intent mainIntent = new Intent(mContext, MainActivity.class);
                // Extras are copied only when present, which passes any incoming push data on to
                // MainActivity.
                if (getIntent().getExtras() != null) {
                    mainIntent.putExtras(getIntent().getExtras());
                }
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainIntent);
                // Finishing this screen keeps Back in MainActivity from returning to the venue
                // choice.
                finish();
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
    }
}
