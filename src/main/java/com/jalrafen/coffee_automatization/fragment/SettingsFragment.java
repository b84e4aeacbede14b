/*
 * Builds the company information screen from cached data. The description, phone and site each
 * come from CompanyData, and each view is hidden when its value is empty. One button is inflated
 * for each item in the module 20 list, and a fixed button opens the report dialog. A tap on the
 * phone, site or a social network first sends an analytics event, then passes an intent to another
 * app through startExternal, which shows a toast if no app can handle it. mContext is set in
 * onCreate, and every later step reads it, so onCreateView depends on onCreate having run first.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.fragment.dialog.ReportDialogFragment;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworkItem;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * About the company (description, phone and site from the about-company answer), its social
 * networks (module 20), and reporting a problem.
 */
public class SettingsFragment extends Fragment {

    /**
     * The host activity, taken in onCreate. It serves as the context for cache reads, colouring,
     * analytics and toasts.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView descriptionTextView = (TextView) view.findViewById(R.id.settings_description);
        // An empty or null description removes the view from the layout instead of leaving a blank
        // line.
        setTextOrHide(descriptionTextView, CompanyData.getDescription(mContext));
        BaseAppCompatActivity.coloringText(mContext, descriptionTextView);

        // Captured as final so the click listener dials the same value the button shows.
        final String phone = CompanyData.getPhone(mContext);
        Button phoneButton = (Button) view.findViewById(R.id.settings_phone);
        // An empty phone hides the button, so its listener can never fire with a bare "tel:".
        setTextOrHide(phoneButton, phone);
        BaseAppCompatActivity.coloringButtonText(mContext, phoneButton, false);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "phone_click", phone);
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                startExternal(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        final String site = CompanyData.getSite(mContext);
        Button siteButton = (Button) view.findViewById(R.id.settings_site);
        setTextOrHide(siteButton, site);
        BaseAppCompatActivity.coloringButtonText(mContext, siteButton, false);
        siteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "site_click", site);
                openUrl(site);
            }
        });

        LinearLayout socialLayout = (LinearLayout) view.findViewById(R.id.settings_social_networks);
        // The module is cast to SocialNetworks. If the module or its list is null, no buttons are
        // added and the layout stays empty.
        SocialNetworks socialNetworks = (SocialNetworks) ModulesData.getModule(mContext, 20);
        if (socialNetworks != null && socialNetworks.getSocialNetworks() != null) {
            for (final SocialNetworkItem item : socialNetworks.getSocialNetworks()) {
                // The parent is passed so layout params match the container, but with attachToRoot
                // false. The button is added by hand once its text and listener are set.
                Button button = (Button) inflater.inflate(R.layout.item_settings_button, socialLayout, false);
                button.setText(item.getTitle());
                BaseAppCompatActivity.coloringButtonText(mContext, button, false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "social_network_click", item.getTitle());
                        openUrl(item.getUrl());
                    }
                });
                socialLayout.addView(button);
            }
        }

        Button reportButton = (Button) view.findViewById(R.id.settings_report);
        BaseAppCompatActivity.coloringButtonText(mContext, reportButton, false);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog instance is made on every tap and shown under its own TAG.
                ReportDialogFragment.instance().show(getFragmentManager(), ReportDialogFragment.TAG);
            }
        });
        return view;
    }

    /**
     * Null or empty text sets GONE; anything else sets the text. It never makes a view visible
     * again, so it is meant only for views that were just inflated.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * A site given without a scheme is opened as http.
     */
    private void openUrl(String url) {
        // A null or empty url does nothing, with no toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * If no installed app handles the intent, ActivityNotFoundException is caught and a toast is
     * shown instead of ending the screen.
     */
    private void startExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Helper.toast(mContext, getString(R.string.screen_no_app));
        }
    }
}
