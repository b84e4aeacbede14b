/*
 * Shows the venues from the loaded-data cache as a list inside a dialog and makes a tapped venue
 * the user's current shop. Use newInstance, because the callback is held only in a field.
 * onCreateDialog builds the list. The click listener writes the shop id and title to UserData,
 * then calls itemClick and dismisses, so the callback already sees the new shop.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueCallback;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

/**
 * Lists the loaded venues. The tapped one becomes the current shop and the callback is told.
 */
public class ChooseVenueDialogFragment extends DialogFragment {

    private ChooseVenueCallback callback;

    /**
     * The callback is kept in a field, as it cannot go into the arguments.
     */
    public static ChooseVenueDialogFragment newInstance(ChooseVenueCallback callback) {
        ChooseVenueDialogFragment fragment = new ChooseVenueDialogFragment();
        fragment.callback = callback;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the click listener indexes the same list the adapter shows; a row position
        // maps straight to an element of this list.
        final List<Venue> venues = LoadedData.getVenues(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(new VenuesAdapter(getActivity(), venues, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Venue venue = venues.get(position);
                // Both values are stored before the callback fires, so itemClick can read the new
                // shop back from UserData.
                UserData.setShopId(getActivity(), venue.getId());
                UserData.setVenueTitle(getActivity(), venue.getTitle());
                callback.itemClick();
                dismiss();
            }
        });

        // The view is set on a dialog built with a bare create(), so there is no title and no
        // button. Back or an outside tap just closes it and changes nothing stored.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(rootView);
        dialog.setCancelable(true);
        return dialog;
    }
}
