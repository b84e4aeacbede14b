/*
 * Shows a batch of news items in a pager with an "n из total" page counter, and records that they
 * were seen when the user presses OK. The items travel in the fragment arguments and are read back
 * in onCreate. The pager adapter receives this fragment as its NewsOkCallback. onOkPressed starts
 * a background task, then dismisses the dialog. The task marks every stored news item as shown in
 * this session and raises the show count of the displayed ones.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.NewsFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDialogFragment extends DialogFragment implements NewsOkCallback {

    private static final String NEWS_LIST = "news_list";
    public static final String TAG = "NEWS_TAG";

    /**
     * The list goes into the arguments bundle so it is restored when the fragment is recreated.
     */
    public static NewsDialogFragment newInstance(ArrayList<News> news) {
        NewsDialogFragment newsDialogFragment = new NewsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(NEWS_LIST, news);
        newsDialogFragment.setArguments(bundle);

        return newsDialogFragment;
    }

    private ViewPager viewPager;
    private TextView pageIndexTextView;
    private View rootView;
    private List<News> newsList;
    private NewsFragmentStatePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.newsList = getArguments().getParcelableArrayList(NEWS_LIST);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before the layout
        // is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_fragment_news, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.news_view_pager);
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkPressed();
            }
        });

        pageIndexTextView = (TextView) rootView.findViewById(R.id.textViewPageIndex);
        // The counter is hidden for zero or one item.
        if (newsList.size() <= 1) {
            pageIndexTextView.setVisibility(View.GONE);
        } else {
            String pageIndexString = "1 из " + newsList.size();
            pageIndexTextView.setText(pageIndexString);
        }
        adapter = new NewsFragmentStatePagerAdapter(getChildFragmentManager(), getActivity(), newsList, this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so position 2 of 5 items shows "3 из 5".
                pageIndexTextView.setText("" + (position + 1) + " из " + newsList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);


        return rootView;
    }

    @Override
    public void onOkPressed() {
        // The task gets this dialog's list; dismiss does not wait for it to finish.
        new UpdateNewsShowTimesAsyncTask(newsList).execute();
        dismiss();
    }

    /**
     * Updates the stored news off the main thread.
     */
    class UpdateNewsShowTimesAsyncTask extends AsyncTask {
        private List<News> newsList;
        private Context context;

        private UpdateNewsShowTimesAsyncTask(List<News> newsList) {
            this.newsList = newsList;
            // Taken here, on the main thread: the dialog may be dismissed before doInBackground runs.
            this.context = getContext().getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Every stored item is flagged as shown in this session, displayed or not; only items
            // whose id matches a displayed one get their count raised, e.g. 2 becomes 3.
            List<News> allNewsList = NewsDatabase.readAllNews(context);
            for (int i = 0; i < allNewsList.size(); i++) {
                allNewsList.get(i).setShowedInThisSession(true);
                for (int j = 0; j < newsList.size(); j++) {
                    if (allNewsList.get(i).getId().equals(newsList.get(j).getId())) {
                        int showedTimes = allNewsList.get(i).getShowedTimes() + 1;
                        allNewsList.get(i).setShowedTimes(showedTimes);
                        // Stops at the first match, so a stored item is counted once even if its
                        // id appears twice in the displayed list.
                        break;
                    }
                }
            }

            // Writes the whole stored list back, including the items whose count did not change.
            NewsDatabase.updateNews(allNewsList, context);
            // Drops the reference to the displayed list once the update is done.
            newsList = null;

            return null;
        }
    }
}
