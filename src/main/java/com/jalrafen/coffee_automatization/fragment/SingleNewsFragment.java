/*
 * Shows one News item passed in the fragment arguments. newInstance parcels the item into a
 * Bundle, and onCreateView reads it back, fills the title and text views, and colours them.
 * Keeping the item in the arguments rather than a field means it survives when the system
 * recreates the fragment.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.News;

/**
 * One news item: its title and text.
 */
public class SingleNewsFragment extends Fragment {

    private static final String NEWS_KEY = "NEWS_KEY";

    /**
     * onCreateView reads the news from the arguments, so the fragment must be built through this
     * method and not the bare constructor.
     */
    public static SingleNewsFragment newInstance(News news) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(NEWS_KEY, news);
        SingleNewsFragment fragment = new SingleNewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        News news = getArguments().getParcelable(NEWS_KEY);
        View view = inflater.inflate(R.layout.fragment_single_item, container, false);
        TextView title = (TextView) view.findViewById(R.id.single_item_title);
        TextView text = (TextView) view.findViewById(R.id.single_item_text);
        title.setText(news.getTitle());
        text.setText(news.getText());
        BaseAppCompatActivity.coloringText(getActivity(), title);
        // The title gets the main text colour and the body gets the additional text colour.
        BaseAppCompatActivity.coloringAdditionalText(getActivity(), text);
        return view;
    }
}
