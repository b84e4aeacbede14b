/*
 * Sets up a two-tab pager when the view is created, then sends a GET for the loyalty history. On
 * the Volley worker thread the response is split into two LoyaltyHistoryData objects. On the main
 * thread they feed a LoyaltyHistoryStatePagerAdapter, and the TabLayout is then bound to the
 * pager. A failed or unparsable answer shows a snackbar whose action sends the same request again.
 * Requests are tagged with the fragment, so onDestroy cancels whatever is still pending.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryStatePagerAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import org.json.JSONObject;

/**
 * Loyalty screen of module 27: a cashback tab and a points tab, each with its balance and
 * history, loaded from the server when the screen opens.
 */
public class ElephantLoyaltyFragment extends Fragment {

    private Context mContext;
    private VolleyRequestQueue queue;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
        // When the host activity has no view with this id, findViewById returns null and the
        // resulting exception is caught, so the screen still opens.
        try {
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.test_tablayout);
        BaseAppCompatActivity.coloringTabLayout(mContext, tabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixed mode with fill gravity gives both tabs an equal share of the width instead of a
        // scrolling strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // View elevation exists only from Lollipop on; copying the action bar's value puts the tab
        // strip at the same height as the bar. The cast assumes the host is an AppCompatActivity
        // with a support action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
        }
        loadHistory();
    }

    /**
     * The answer is {"cashback": LoyaltyHistoryData, "points": LoyaltyHistoryData}.
     */
    private void loadHistory() {
        PrettyBaseRequest<LoyaltyHistoryData[]> request = new PrettyBaseRequest<LoyaltyHistoryData[]>(mContext,
                Request.Method.GET, Constants.LOYALTY_HISTORY_URL,
                new Response.Listener<LoyaltyHistoryData[]>() {
                    @Override
                    public void onResponse(LoyaltyHistoryData[] response) {
                        // Index 0 is the cashback data and 1 the points data, as built in
                        // parseNetworkResponse; the adapter receives them in that order.
                        viewPager.setAdapter(new LoyaltyHistoryStatePagerAdapter(getChildFragmentManager(),
                                mContext, response[0], response[1]));
                        // Called after the adapter is set, so the tabs are created from it.
                        tabLayout.setupWithViewPager(viewPager);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Snackbar.make(viewPager, getString(R.string.internetFailed), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.again), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadHistory();
                                    }
                                }).show();
                    }
                }) {
            @Override
            protected Response<LoyaltyHistoryData[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Runs off the main thread. Any failure here, such as a missing cashback or
                    // points key or a body that is not JSON, is caught and turned into a
                    // ParseError, which reaches the error listener and its retry snackbar.
                    JSONObject json = new JSONObject(new String(response.data));
                    LoyaltyHistoryData[] data = new LoyaltyHistoryData[]{
                            LoganSquare.parse(json.getJSONObject("cashback").toString(), LoyaltyHistoryData.class),
                            LoganSquare.parse(json.getJSONObject("points").toString(), LoyaltyHistoryData.class)};
                    // A null cache entry means Volley does not cache this answer, so each opening
                    // of the screen asks the server again.
                    return Response.success(data, null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onDestroy() {
        queue.cancelAll(this);
        super.onDestroy();
    }
}
