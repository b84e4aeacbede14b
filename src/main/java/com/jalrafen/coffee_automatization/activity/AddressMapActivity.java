/*
 * onCreate fills the city spinner from the company's delivery cities and preselects the city
 * handed in. locate reads the stored position, reverse-geocodes it on a background thread and
 * fills whichever fields the geocoder answered. confirm checks all three parts and returns them.
 * The cities list is shared by the adapter and selectCity, so a spinner position always equals an
 * index in that list.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Address given by place rather than found by the server, opened by DeliveryAddressActivity for
 * a result with the city it shows ("selected_city"). The place is the user's last known position,
 * turned into city, street and house by the geocoder; the fields stay editable. Confirm finishes
 * RESULT_OK with the String extras "city", "address" (street) and "house".
 */
public class AddressMapActivity extends BaseAppCompatActivity {

    private Context mContext;
    private Spinner citySpinner;
    private EditText streetEditText, houseEditText;
    /**
     * Backs the spinner adapter and is searched by selectCity, so it must stay the same list
     * object for as long as the screen lives.
     */
    private List<String> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.address_on_map);

        citySpinner = (Spinner) findViewById(R.id.address_map_city);
        streetEditText = (EditText) findViewById(R.id.address_map_street);
        houseEditText = (EditText) findViewById(R.id.address_map_house);
        Button locateButton = (Button) findViewById(R.id.address_map_locate);
        AppCompatButton confirmButton = (AppCompatButton) findViewById(R.id.address_map_confirm);

        cities = CompanyData.getDeliveryCities(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
        // A missing extra gives null, which selectCity ignores; the spinner then stays on its
        // default first entry.
        selectCity(getIntent().getStringExtra("selected_city"));

        coloringButtonText(mContext, locateButton, false);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        coloringButtonBackground(mContext, confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void selectCity(String city) {
        // The match is exact and case-sensitive. A city absent from the delivery list, or spelled
        // differently, leaves the current selection unchanged.
        int index = city == null ? -1 : cities.indexOf(city);
        if (index >= 0) {
            citySpinner.setSelection(index);
        }
    }

    /**
     * Reverse-geocodes the position MainActivity last stored. Without a position or a geocoder
     * the user is told so and types the address.
     */
    private void locate() {
        final double latitude = UserData.getCurrentLatitude(mContext);
        final double longitude = UserData.getCurrentLongitude(mContext);
        // Both coordinates at zero are treated as no stored position. Geocoder.isPresent is false
        // when the device has no geocoding service.
        if ((latitude == 0 && longitude == 0) || !Geocoder.isPresent()) {
            Helper.toast(mContext, getString(R.string.address_map_location_unknown));
            return;
        }
        // getFromLocation blocks on I/O, so it runs in doInBackground. The views are touched only
        // in onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... voids) {
                try {
                    // Only one result is requested, and the first one is used.
                    List<Address> addresses = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
                    return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Address address) {
                // The screen may have been closed while the geocoder ran; its fields are then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                if (address == null) {
                    Helper.toast(mContext, getString(R.string.address_map_location_unknown));
                    return;
                }
                // A null locality does nothing here, because selectCity skips null.
                selectCity(address.getLocality());
                // A field is overwritten only when the geocoder returned that part, so a street or
                // house the user already typed survives a partial answer.
                if (address.getThoroughfare() != null) {
                    streetEditText.setText(address.getThoroughfare());
                }
                if (address.getSubThoroughfare() != null) {
                    houseEditText.setText(address.getSubThoroughfare());
                }
            }
        }.execute();
    }

    private void confirm() {
        // Trimming makes a whitespace-only entry count as empty.
        String street = streetEditText.getText().toString().trim();
        String house = houseEditText.getText().toString().trim();
        // The selected item is null only when the delivery city list is empty.
        if (citySpinner.getSelectedItem() == null || TextUtils.isEmpty(street) || TextUtils.isEmpty(house)) {
            Helper.toast(mContext, getString(R.string.addressNotInput));
            return;
        }
        Intent result = new Intent();
        result.putExtra("city", (String) citySpinner.getSelectedItem());
        result.putExtra("address", street);
        result.putExtra("house", house);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED with no extras, so it keeps its previous address.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
