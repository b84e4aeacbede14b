/*
 * Pages through a list of news, creating a SingleNewsFragment for a position when the pager asks.
 * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the rest.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

/**
 * One page per news item, in the order given. The pages only show the news; closing is left to
 * the dialog that holds the pager and passes itself as the OK callback.
 */
public class NewsFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<News> newsList;

    public NewsFragmentStatePagerAdapter(FragmentManager fm, Context context, List<News> newsList, NewsOkCallback callback) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the pager decides when, including after a saved page is
        // dropped.
        return SingleNewsFragment.newInstance(newsList.get(position));
    }

    @Override
    public int getCount() {
        // The list is held by reference, so its size must not change without notifying the pager.
        return newsList.size();
    }
}
