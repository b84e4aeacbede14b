/*
 * Lists venues with an empty-list text that the ListView shows in place of its rows when there are
 * none. The venue list is read from LoadedData once, in onCreate. The same list feeds the adapter
 * and the tap handler, so a tapped position always matches its venue. A tap casts the host
 * activity to VenuesFragmentCallback, so the host must implement it.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.VenuesFragmentCallback;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

/**
 * The venues in the order LoadedData keeps them. A tap is handed to the host activity, which
 * implements VenuesFragmentCallback.
 */
public class VenuesFragment extends Fragment {

    private Context mContext;
    /**
     * This is a snapshot taken in onCreate. Later changes in LoadedData are not shown until the
     * fragment is created again.
     */
    private List<Venue> venues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        venues = LoadedData.getVenues(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView emptyTextView = (TextView) view.findViewById(R.id.list_empty);
        emptyTextView.setText(R.string.venues_list_empty);
        // While the adapter is empty, the ListView hides itself and shows this text.
        listView.setEmptyView(emptyTextView);
        listView.setAdapter(new VenuesAdapter(mContext, venues, true));
        // The position indexes venues directly, which is valid because the adapter was given the
        // same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((VenuesFragmentCallback) getActivity()).onVenueClick(position, venues.get(position));
            }
        });
        return view;
    }
}
