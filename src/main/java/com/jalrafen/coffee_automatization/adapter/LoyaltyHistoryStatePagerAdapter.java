/*
 * Supplies a two-page pager of loyalty history. Position 0 is the cashback history and any other
 * position the points history, each a LoyaltyHistoryFragment built with a flag naming its kind and
 * the matching data. getPageTitle uses the same position split for its titles, and getCount fixes
 * the page count at two.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.LoyaltyHistoryFragment;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;

public class LoyaltyHistoryStatePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private LoyaltyHistoryData cashbackData;
    private LoyaltyHistoryData pointsData;

    public LoyaltyHistoryStatePagerAdapter(FragmentManager fm, Context context,
                                           LoyaltyHistoryData cashbackData, LoyaltyHistoryData pointsData) {
        super(fm);
        this.context = context;
        this.cashbackData = cashbackData;
        this.pointsData = pointsData;
    }

    @Override
    public Fragment getItem(int position) {
        // The data objects are passed exactly as given to the constructor. A fresh fragment is
        // built each time the state pager asks for one.
        if (position == 0) {
            return LoyaltyHistoryFragment.instance(true, cashbackData);
        } else {
            return LoyaltyHistoryFragment.instance(false, pointsData);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.cashback_history);
        } else {
            return context.getString(R.string.points_history);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
