/*
 * Shows the user's subscription state and a button to buy one. onCreateView builds the view once
 * and keeps the state label in a field. onResume fills that label each time: with cups and days
 * from PromoData when UserData reports a subscription, or with a fixed "none" text otherwise.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;

/**
 * The subscription (module 0): cups and days left, and buying one.
 */
public class SubscriptionFragment extends Fragment {

    private Context mContext;
    /**
     * Kept from onCreateView so that onResume, which runs after it, can rewrite the label.
     */
    private TextView stateTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        stateTextView = (TextView) view.findViewById(R.id.subscription_state);
        BaseAppCompatActivity.coloringText(mContext, stateTextView);
        AppCompatButton buyButton = (AppCompatButton) view.findViewById(R.id.subscription_buy);
        BaseAppCompatActivity.coloringButtonBackground(mContext, buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SubscriptionBuyActivity.class));
                // The buy screen slides in with the left animation while this one stays in place.
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        return view;
    }

    /**
     * Read again on every resume: a purchase on the buy screen changes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserData.hasSubscription(mContext)) {
            // The cups number and days number are formatted into the subscription_state string in
            // that order.
            stateTextView.setText(getString(R.string.subscription_state,
                    PromoData.getCupsNumber(mContext), PromoData.getDaysNumber(mContext)));
        } else {
            stateTextView.setText(R.string.subscription_none);
        }
    }
}
