/*
 * Hosts the order screen: creates OrderFragment once in a container under a toolbar. The toolbar's
 * badge views are looked up in onCreate and exposed as public fields for the fragment to show,
 * fill and wire up. Activity results are passed on to every attached fragment, so flows the
 * fragment starts through this activity come back to it.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;

/**
 * Hosts OrderFragment under a toolbar. The toolbar carries the gift-points badge and the
 * selectable-gifts badge, which the fragment reads from the public fields and drives itself.
 */
public class OrderActivity extends BaseAppCompatActivity {

    /**
     * Gift points left: shown by OrderFragment when gifts are loaded, a tap opens the gifts menu.
     */
    public RelativeLayout pointsLayout;
    public TextView pointsTextView;

    /**
     * Gifts the validation lets the user choose: shown by OrderFragment, a tap opens the chooser.
     */
    public RelativeLayout selectableGiftsLayout;
    public TextView selectableGiftsAmountTextView;
    public ImageView selectableGiftsImageView;

    /**
     * Kept only for the action bar setup and colouring in onCreate.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The fields are assigned before the fragment transaction is committed, so they are
        // already set when OrderFragment reads them.
        pointsLayout = (RelativeLayout) findViewById(R.id.order_points_layout);
        pointsTextView = (TextView) findViewById(R.id.order_points);
        selectableGiftsLayout = (RelativeLayout) findViewById(R.id.order_gifts_layout);
        selectableGiftsAmountTextView = (TextView) findViewById(R.id.order_gifts_amount);
        selectableGiftsImageView = (ImageView) findViewById(R.id.order_gifts_icon);

        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(this, toolbar);

        // Only on first creation. After recreation the fragment manager restores the existing
        // OrderFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new OrderFragment())
                    .commit();
        }
    }

    /**
     * Every attached fragment receives every result, as in MainActivity: OrderFragment starts the
     * PayPal screen and the card binding through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getFragments can hold null entries, hence the check. Each non-null fragment gets the
        // result, and then the base class handles it too.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like Back, including the slide-out animation.
            case android.R.id.home:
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
