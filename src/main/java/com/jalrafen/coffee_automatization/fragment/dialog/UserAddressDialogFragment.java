/*
 * Lists the saved streets from UserData and sends each action either to the SetUserAddress
 * callback or to DeliveryAddressActivity. Before showing the dialog, the caller must set the
 * callback with setCallback and must also set a target fragment. The tap listener needs the
 * callback, and openAddressScreen needs the target fragment. The address screen is started through
 * that target fragment with OrderFragment's request code, so the result returns to that fragment;
 * this dialog is dismissed right after.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.List;

/**
 * The saved delivery addresses. A tapped address is handed to the callback; the pencil opens the
 * address screen on it; "New address" opens the address screen empty. The address screen is
 * started from the target fragment, which takes its result.
 */
public class UserAddressDialogFragment extends DialogFragment {

    /**
     * Kept in a field set by setCallback, not in the fragment's arguments or saved state.
     */
    private SetUserAddress callback;

    public static UserAddressDialogFragment newInstance() {
        return new UserAddressDialogFragment();
    }

    public void setCallback(SetUserAddress callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Street> streets = UserData.getUserAddresses(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // Resource id 0 is passed because getView inflates item_user_address itself instead of
        // using ArrayAdapter's default row.
        listView.setAdapter(new ArrayAdapter<Street>(getActivity(), 0, streets) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are reused, but the edit listener is replaced each time, so it
                // always holds the street for the current position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_user_address, parent, false);
                }
                // Final so that the edit listener captures this row's street.
                final Street street = getItem(position);
                TextView title = (TextView) convertView.findViewById(R.id.user_address_title);
                ImageView edit = (ImageView) convertView.findViewById(R.id.user_address_edit);
                title.setText(street.toString());
                BaseAppCompatActivity.coloringText(getContext(), title);
                BaseAppCompatActivity.coloringImageViewBackground(getContext(), edit);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DeliveryAddressActivity.class);
                        // The flag and the street extra hand an existing address to the address
                        // screen; the new-address button sends neither. putExtra with an object
                        // needs Street to be Serializable or Parcelable.
                        intent.putExtra("USER_ADDRESS_ADD_TAG", true);
                        intent.putExtra("STREET_EXTRA", street);
                        openAddressScreen(intent);
                    }
                });
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so the tapped row
                // and the passed street match.
                callback.setUserAddress(streets.get(position));
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.user_address_title))
                .setView(rootView)
                .setPositiveButton(getString(R.string.user_address_new), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAddressScreen(new Intent(getActivity(), DeliveryAddressActivity.class));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }

    private void openAddressScreen(Intent intent) {
        // The request code lets the target fragment recognise this result in onActivityResult.
        getTargetFragment().startActivityForResult(intent, OrderFragment.ACTIVITY_DELIVERY_ADDRESS);
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
        // Both the pencil and the new-address paths end here, so the list closes once the address
        // screen is started.
        dismiss();
    }

    /**
     * Implemented by the caller to receive the street the user tapped.
     */
    public interface SetUserAddress {
        void setUserAddress(Street street);
    }
}
