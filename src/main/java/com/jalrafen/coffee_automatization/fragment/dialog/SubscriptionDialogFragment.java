/*
 * Tells the user the subscription is used up, showing the cups and days left from PromoData. The
 * renew button opens SubscriptionBuyActivity; OK just closes the dialog.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.cache.PromoData;

/**
 * Tells that the subscription has run out, by cups or by days, and offers to renew it.
 */
public class SubscriptionDialogFragment extends DialogFragment {

    public static SubscriptionDialogFragment newInstance() {
        return new SubscriptionDialogFragment();
    }

    /**
     * Math.max shows negative counts from PromoData as zero, so a count of -2 cups reads as 0.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both counts are shown, e.g. "Cups left: 0, days left: 12".
        String message = getString(R.string.subscription_used_up_message,
                Math.max(PromoData.getCupsNumber(getActivity()), 0),
                Math.max(PromoData.getDaysNumber(getActivity()), 0));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.subscription_used_up_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.subscription_renew), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), SubscriptionBuyActivity.class));
                        // Called after startActivity, so the left slide-in and the stay animation
                        // apply to that transition.
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    }
                })
                .setNegativeButton(getString(R.string.OK), null)
                .create();
    }
}
