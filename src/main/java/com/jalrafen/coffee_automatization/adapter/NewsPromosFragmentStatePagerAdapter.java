/*
 * Drives a two-page pager. Page 0 is a news list read from NewsDatabase, any other position is
 * PromosFragment, and tab titles come from string resources. The news page is a nested static
 * ListFragment that reads the news once in onCreate and shows title and text in the platform's
 * two-line row. Tapping a row asks the host activity to show that news in a SingleNewsFragment.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.fragment.PromosFragment;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

/**
 * Two fixed tabs: the stored news first, then the promos.
 */
public class NewsPromosFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Needed only to resolve the tab titles.
     */
    private Context context;

    public NewsPromosFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields promos, so the count alone limits the pages.
        if (position == 0) {
            return new NewsListFragment();
        } else {
            return new PromosFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.news_tab);
        } else {
            return context.getString(R.string.promos_tab);
        }
    }

    /**
     * Must match the two branches in getItem and getPageTitle.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The news tab: the stored news by title and text. A tap opens the news through the host
     * activity when it is a MaterialFragmentActivityCallback.
     */
    public static class NewsListFragment extends ListFragment {

        /**
         * Read once per fragment instance, so news stored later appear only when the fragment is
         * created again.
         */
        private List<News> newsList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loaded in onCreate, which runs before onViewCreated hands the list to the adapter.
            newsList = NewsDatabase.readAllNews(getActivity());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // ListFragment shows this text while the adapter has no rows.
            setEmptyText(getString(R.string.news_list_empty));
            // The ArrayAdapter is told to fill text1, which it does with toString. getView then
            // overwrites both lines with the title and the text.
            setListAdapter(new ArrayAdapter<News>(getActivity(), android.R.layout.simple_list_item_2,
                    android.R.id.text1, newsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super reuses convertView when given and sets text1 from toString; both text
                    // views are set again right below.
                    View row = super.getView(position, convertView, parent);
                    News news = getItem(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(news.getTitle());
                    ((TextView) row.findViewById(android.R.id.text2)).setText(news.getText());
                    return row;
                }
            });
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            // If the host is not a MaterialFragmentActivityCallback, a tap does nothing.
            if (getActivity() instanceof MaterialFragmentActivityCallback) {
                ((MaterialFragmentActivityCallback) getActivity())
                        .beginFragmentManagerTransaction(SingleNewsFragment.newInstance(newsList.get(position)), true, true);
            }
        }
    }
}
