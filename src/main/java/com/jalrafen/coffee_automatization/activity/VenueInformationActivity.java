/*
 * Shows one venue passed as the "venue" extra. onCreate reads the venue and sets the toolbar
 * title, then setUpViews fills each view and hides the ones whose data is empty. The call and map
 * buttons open other apps through startExternal, which turns a missing handler into a toast.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Locale;

/**
 * Details of one venue, passed as the Parcelable extra "venue": picture, address, opening state,
 * schedule and breaks, extra information, a call button and the venue on a map.
 */
public class VenueInformationActivity extends BaseAppCompatActivity {

    private Context mContext;
    private Toolbar toolbar;
    private Venue venue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_information);
        mContext = this;
        // The caller must supply this extra; the title and every view read the venue without a
        // null check.
        venue = getIntent().getParcelableExtra("venue");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        // The title is shown both in the toolbar and in the title view.
        setTitle(venue.getTitle());

        setUpViews();
    }

    private void setUpViews() {
        ImageView picture = (ImageView) findViewById(R.id.venue_info_pic);
        TextView title = (TextView) findViewById(R.id.venue_info_title);
        TextView address = (TextView) findViewById(R.id.venue_info_address);
        TextView openState = (TextView) findViewById(R.id.venue_info_open);
        TextView takeout = (TextView) findViewById(R.id.venue_info_takeout);
        TextView schedule = (TextView) findViewById(R.id.venue_info_schedule);
        TextView breaks = (TextView) findViewById(R.id.venue_info_breaks);
        TextView extraInfo = (TextView) findViewById(R.id.venue_info_extra);
        Button callButton = (Button) findViewById(R.id.venue_info_call);
        Button mapButton = (Button) findViewById(R.id.venue_info_map);

        // A null or empty picture URL hides the image, so the layout closes the gap.
        if (!TextUtils.isEmpty(venue.getPic())) {
            Glide.with(mContext).load(venue.getPic()).centerCrop().into(picture);
        } else {
            picture.setVisibility(View.GONE);
        }
        title.setText(venue.getTitle());
        address.setText(venue.getAddress());
        // isIs_open only chooses between two fixed strings; the schedule is not checked here.
        openState.setText(venue.isIs_open() ? R.string.venue_info_open_now : R.string.venue_info_closed_now);
        takeout.setVisibility(venue.isTakeout_only() ? View.VISIBLE : View.GONE);

        // The readable schedule is preferred; the raw one is the fallback.
        String scheduleText = !TextUtils.isEmpty(venue.getScheduleString()) ? venue.getScheduleString() : venue.getSchedule();
        // When both schedule forms are empty the view is hidden.
        setTextOrHide(schedule, scheduleText);
        // The list becomes null when the server sends no array.
        if (venue.getTimeBreaksStr() != null && !venue.getTimeBreaksStr().isEmpty()) {
            // For example, breaks ["13:00-14:00", "17:00-17:30"] show as the label, a space, then
            // "13:00-14:00, 17:00-17:30".
            breaks.setText(getString(R.string.venue_info_breaks) + " " + TextUtils.join(", ", venue.getTimeBreaksStr()));
        } else {
            breaks.setVisibility(View.GONE);
        }
        setTextOrHide(extraInfo, venue.getExtraInfo());

        // The call button appears only when there is a phone; ACTION_DIAL opens the dialer with
        // the number filled in without placing the call.
        if (!TextUtils.isEmpty(venue.getCalledPhone())) {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExternal(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + venue.getCalledPhone())));
                }
            });
            coloringButtonText(mContext, callButton, false);
        } else {
            callButton.setVisibility(View.GONE);
        }

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps a dot as the decimal separator, so lat 55.75 and lon 37.62 give
                // "55.750000,37.620000" even under a comma locale.
                String position = String.format(Locale.US, "%f,%f", venue.getLat(), venue.getLon());
                startExternal(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(venue.getTitle()) + ")")));
            }
        });
        coloringButtonText(mContext, mapButton, false);
    }

    /**
     * Hides the view when text is null or empty. Each view is set once, so a hidden view stays
     * hidden.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Calls and maps are other apps; without one the user is told so.
     */
    private void startExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app to handle the intent the user gets a toast instead of a crash.
            Helper.toast(mContext, getString(R.string.screen_no_app));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back key, including the exit animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
