/*
 * Screen for entering or editing a delivery address: a city picked from the company's delivery
 * cities, a street with server autocomplete, a house number, and either a flat field or a set of
 * custom fields from module 18. Every text edit re-runs setUpConfirmButton, which binds the button
 * either to a save-and-finish action or to a toast naming the missing fields. saveAddress builds
 * or updates the shared address field and stores a copy in the user's address list. Confirming,
 * the Up button and Back all return that address as the "street" result extra. In edit mode the
 * old entry is then dropped from the list.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AutoCompleteRequest;
import com.jalrafen.coffee_automatization.util.CustomAddressFieldsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OldDeliveryAddressActivity extends BaseAppCompatActivity {

    private Spinner         city;
    private AutoCompleteTextView street;
    private EditText        flat;
    private EditText        home;
    /**
     * Street picked from the autocomplete list, or built by saveAddress; any later edit of the
     * street text resets it to null, and it is what the caller gets back as the "street" extra.
     */
    private Street          address;
    private Button          button;
    private Toolbar         toolbar;
    private Context         mContext;
    private VolleyRequestQueue queue;
    /**
     * Street suggestions; a new adapter replaces this one on every autocomplete response.
     */
    private ArrayAdapter<Street> adapter;
    private ArrayAdapter<String> citiesAdapter;
    /**
     * Stored address being edited; null when the screen adds a new address instead.
     */
    private Street          currentStreet;
    private LinearLayout    container;
    /**
     * Null when module 18 is absent, otherwise one pair per custom field in sorted order, linking
     * the input to its field definition.
     */
    private ArrayList<Pair<EditText, CustomAddressField>> customViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_delivery_address);

        city    = (Spinner)              findViewById(R.id.city);
        street  = (AutoCompleteTextView) findViewById(R.id.street);
        flat    = (EditText)             findViewById(R.id.flat);
        home    = (EditText)             findViewById(R.id.home);
        button  = (Button)               findViewById(R.id.continueButton);
        toolbar = (Toolbar)              findViewById(R.id.toolbar);
        container = (LinearLayout)       findViewById(R.id.custom_container);

        // Each label is built as HTML ending in a colored asterisk and a colon, so Html.fromHtml
        // shows the field as required.
        String homeS = getString(R.string.home) + "<font bold color=";
        String streetS = getString(R.string.street) + "<font bold color=";
        String flatS = getString(R.string.flat) + "<font bold color=";

        if ("taxopizza".contains("moreman")) {
            homeS = homeS + AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            streetS = streetS + AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            flatS = flatS + AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
        } else {
            homeS = homeS + "#ff0000>*</font>:";
            streetS = streetS + "#ff0000>*</font>:";
            flatS = flatS + "#ff0000>*</font>:";
        }
        ((TextView) findViewById(R.id.textView)).setText(Html.fromHtml(homeS));
        ((TextView) findViewById(R.id.textViewStreet)).setText(Html.fromHtml(streetS));
        ((TextView) findViewById(R.id.textViewFlat)).setText(Html.fromHtml(flatS));

        // Must be set before the queue lookup and the setup calls below, all of which read
        // mContext.
        mContext = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Edit mode needs both the flag extra and a true value; only then is the address to
        // prefill read from "STREET_EXTRA".
        if(getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");
        } else {
            currentStreet = null;
        }

        queue = VolleyRequestQueue.getInstance(mContext);

        // Custom fields must exist before setUpViews, which prefills them from currentStreet;
        // setUpConfirmButton then colors the button for whatever was prefilled.
        setUpCustomFields();
        setUpViews();
        setUpConfirmButton();

        coloringToolbar(mContext, toolbar);
    }

    private void setUpCustomFields() {
        // module 18 holds the custom address fields
        if(ModulesData.hasModule(mContext, 18)) {
            customViews = new ArrayList<>();

            // The module's payload is cast straight to the field list, and Collections.sort
            // reorders that list in place.
            List<CustomAddressField> customAddressFields = (List<CustomAddressField>)ModulesData.getModule(mContext, 18);

            Collections.sort(customAddressFields, new CustomAddressFieldsComparator());

            // The plain flat input is hidden only when at least one custom field exists; an empty
            // module list keeps the flat field and leaves customViews empty.
            if (customAddressFields.size() > 0)
                findViewById(R.id.flat_container).setVisibility(View.GONE);

            for (int i = 0; i < customAddressFields.size(); i++) {
                CustomAddressField field = customAddressFields.get(i);
                View view = getLayoutInflater().inflate(R.layout.item_address, null);
                TextView info = (TextView) view.findViewById(R.id.textView);
                String title = field.getTitle() + "<font bold color=";

                if ("taxopizza".contains("moreman")) {
                    title = title + AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
                } else {
                    title = title + "#ff0000>*</font>:";
                }

                // Only required fields get the asterisk markup; optional ones show the plain title
                // and a colon.
                if(field.isRequired()) {
                    Log.e("addressR", title);
                    info.setText(Html.fromHtml(title));
                } else {
                    info.setText(field.getTitle() + ":");
                }

                EditText editText = (EditText) view.findViewById(R.id.field);

                // Type 0 gets text input and type 1 number input; any other type keeps the
                // layout's own input type.
                switch (field.getType()) {
                    case 0:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                }
                // Each edit re-checks the required fields so the button state follows the input.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        setUpConfirmButton();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                customViews.add(new Pair<>(editText, field));
                container.addView(view);
            }
        }
    }

    private void setUpViews() {

        // The same list feeds the spinner and the prefill lookup below, so spinner positions match
        // list indexes.
        List<String> deliveryCities = CompanyData.getDeliveryCities(mContext);

        citiesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliveryCities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(citiesAdapter);

        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String)parent.getAdapter().getItem(position);

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_selected", selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_closed", "");
            }
        });

        // The suggestion list starts empty; loadAutocompleteValues fills it later.
        adapter = new ArrayAdapter<Street>(this, android.R.layout.simple_list_item_1, new ArrayList<Street>());
        adapter.clear();
        adapter.notifyDataSetChanged();
        street.setAdapter(adapter);

        street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing invalidates any picked suggestion, so saveAddress builds a fresh Street
                // from the typed text unless a suggestion is chosen again.
                OldDeliveryAddressActivity.this.address = null;

                // Every keystroke sends an autocomplete request for the selected city and the
                // current text.
                loadAutocompleteValues(city.getSelectedItem().toString(), s.toString());
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "street_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion keeps the server's Street object, which saveAddress then
                // updates in place rather than creating a new one.
                address = (Street)parent.getAdapter().getItem(position);
            }
        });

        home.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "home_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        flat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "flat_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefill for edit mode; setting the texts fires the watchers above, so autocomplete
        // requests and button updates run here too.
        if (currentStreet != null) {
            // Selects the spinner entry whose name equals the saved city; if the name occurs twice
            // the last match wins, and if it is missing the selection stays unchanged.
            for (int i = 0; i < deliveryCities.size(); i++) {
                if (deliveryCities.get(i).equals(currentStreet.getAddress().getCity())) {
                    city.setSelection(i);
                }
            }
            street.setText(currentStreet.getAddress().getStreet());
            // Places the cursor after the last character of the prefilled street.
            street.setSelection(currentStreet.getAddress().getStreet().length());
            home.setText(currentStreet.getAddress().getHome());

            List<CustomFieldsInAddress> customFields = currentStreet.getAddress().getCustomFields();

            // Each custom input gets the saved value whose field key matches its definition, or an
            // empty string when no saved entry matches.
            if (customFields != null && customViews != null) {
                Log.e("customFields", "customFieldsNotNull");
                for (int i = 0; i < customViews.size(); i++) {
                    Log.e("customFields", "i: " + i);
                    String foundResult = "";
                    for (int j = 0; j < customFields.size(); j++) {
                        Log.e("customFields", "j: " + customFields.get(j).getField());
                        Log.e("customFields", "second: " + customViews.get(i).second.getField());
                        if (customViews.get(i).second.getField().equals(customFields.get(j).getField())) {
                            foundResult = customFields.get(j).getValue();
                            Log.e("customFields", "foundResult: " + foundResult);
                            break;
                        }
                    }
                    customViews.get(i).first.setText(foundResult);
                }
            } else {
                Log.e("customFields", "customFieldsNull");
            }
            // Without custom fields the flat is saved under the "flat" key.
            if (customFields != null && (customViews == null || customViews.size() == 0)) {
                for (int j = 0; j < customFields.size(); j++) {
                    if ("flat".equals(customFields.get(j).getField())) {
                        flat.setText(customFields.get(j).getValue());
                    }
                }
            }
        }
    }

    /**
     * Rebinds the button on every call: the enabled style and save action when street and house
     * are filled and checkCustomRequired reports nothing missing, otherwise the gray style and a
     * toast listing the gaps.
     */
    private void setUpConfirmButton() {
        Log.e("checkCustomRequired", "flag: " + checkCustomRequired());
        if(!TextUtils.isEmpty(home.getText()) && !checkCustomRequired() && !TextUtils.isEmpty(street.getText())) {
            button.setBackgroundResource(R.drawable.selector_button_order);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Runs before the result is built, since saveAddress is what creates or
                    // updates address.
                    saveAddress();

                    Intent in = new Intent();
                    in.putExtra("street", address);
                    setResult(RESULT_OK, in);
                    // In edit mode the flag is removed and currentStreet is dropped from the
                    // stored list; saveAddress has already added the edited copy, so the new entry
                    // takes the old one's place.
                    if(getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
                        getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
                        List<Street> streets = UserData.getUserAddresses(mContext);
                        streets.remove(currentStreet);
                        UserData.setUserAddresses(mContext, streets);
                    }
                    // Also stores the address as the current delivery street.
                    UserData.setDeliveryStreet(mContext, address);

                    if(address != null) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "confirm_pressed",
                                address.toString());
                    }

                    finish();
                }
            });
        } else {
            button.setBackgroundResource(R.drawable.selector_button_order_gray);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collects the missing field names, each followed by ", ", in the order
                    // street, house, then either the empty required custom fields or the flat.
                    String fields = "";
                    if(TextUtils.isEmpty(street.getText())) {
                        fields = fields + getString(R.string.street) + ", ";
                    }
                    if(TextUtils.isEmpty(home.getText())) {
                        fields = fields + getString(R.string.home) + ", ";
                    }
                    if(customViews != null && customViews.size() > 0) {
                        for (int i = 0; i < customViews.size(); i++) {
                            if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                                fields = fields + customViews.get(i).second.getTitle() + ", ";
                            }
                        }
                    } else {
                        if(TextUtils.isEmpty(flat.getText())) {
                            fields = fields + getString(R.string.flat) + ", ";
                        }
                    }

                    // Drops the final ", " so the list reads, e.g., "Street, House" rather than
                    // "Street, House, ".
                    fields = fields.substring(0, fields.length() - 2);
                    Toast.makeText(OldDeliveryAddressActivity.this, String.format(getString(R.string.inputTheseFields), fields), Toast.LENGTH_LONG).show();
                }
            });
        }

        if("taxopizza".equalsIgnoreCase("demo")) {
            int demoColor = Color.parseColor(CompanyData.getActionColor(this));
            button.setBackgroundColor(demoColor);
        }
    }

    /**
     * The street text and city go to the autocomplete endpoint; the response replaces the
     * suggestion list.
     */
    private void loadAutocompleteValues(String city, String streetText) {
        try {
            // Requests are tagged with this activity below, so this call cancels the earlier
            // keystrokes' pending requests and only the latest query updates the list.
            queue.cancelAll(this);
            AutoCompleteRequest request = new AutoCompleteRequest(mContext, city, streetText, new Response.Listener<List<Street>>() {
                @Override
                public void onResponse(List<Street> response) {
                    Log.e("autocomplete response", "success "+response.size());

                    // Builds a new adapter on the response list and attaches it, rather than
                    // filling the old one.
                    adapter.clear();
                    adapter = new ArrayAdapter<Street>(OldDeliveryAddressActivity.this,
                            android.R.layout.simple_list_item_1, response);
                    adapter.notifyDataSetChanged();
                    street.setAdapter(adapter);

                    if(response.size() > 0) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                    }

                    // This listener only sends analytics events; choosing a suggestion is handled
                    // by the item click listener in setUpViews.
                    street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Street selectedItem = (Street)parent.getAdapter().getItem(position);

                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_selected", selectedItem.toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_closed", "");
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ERROR", "autocomplete");
                    error.printStackTrace();
                }
            });
            request.setTag(this);
            queue.add(request);
        } catch (Exception e) {
            Log.e("ERROR", "load auto");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Sends Up through onBackPressed so it saves and returns the address the same way
                // Back does.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only checks that the flag extra exists, whatever its value; in that case nothing is
        // saved or returned, and the flag is cleared so a later Back on this screen saves
        // normally.
        if(getIntent().hasExtra("USER_ADDRESS_ADD_TAG")) {
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
        } else {
            // Outside edit mode, leaving the screen saves the input and returns it; address stays
            // null when saveAddress finds required fields empty.
            saveAddress();
            Intent in = new Intent();
            in.putExtra("street", address);
            setResult(RESULT_OK, in);

            if(address != null) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "back_confirm_pressed",
                        address.toString());
            }
        }
        super.onBackPressed();
        // Replaces the default exit animation with the stay/right pair.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Returns true when something required is missing. With no custom inputs (null or empty list)
     * that means an empty flat; otherwise any required custom input left empty, so optional custom
     * fields never block.
     */
    private boolean checkCustomRequired() {
        if(customViews != null) {
            if(customViews.size() == 0)
                return TextUtils.isEmpty(flat.getText().toString());

            for (int i = 0; i < customViews.size(); i++) {
                if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                     return true;
                }
            }
            return false;
        }
        return TextUtils.isEmpty(flat.getText().toString());
    }

    private void saveAddress() {
        // Does nothing unless street, house and the required extra fields are all filled, the same
        // test the enabled button uses.
        if(!this.street.getText().toString().isEmpty() && !this.home.getText().toString().isEmpty() && !checkCustomRequired()) {
            List<CustomFieldsInAddress> customFields = new ArrayList<>();
            // With custom inputs each one becomes an entry keyed by its field name, with its short
            // title; without them the flat text becomes a single "flat" entry. An empty
            // customViews list yields the flat entry and nothing from the loop.
            if(customViews != null) {
                if(customViews.size() == 0) {
                    customFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(),
                            getString(R.string.flat_short)));
                }

                for (int i = 0; i < customViews.size(); i++) {
                    customFields.add(new CustomFieldsInAddress(customViews.get(i).second.getField(),
                            customViews.get(i).first.getText().toString(), customViews.get(i).second.getTitleShort()));
                }
            } else {
                customFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(), getString(R.string.flat_short)));
            }

            // A typed address becomes a new Street; a picked suggestion keeps its object and gets
            // its city, street, house and extra fields overwritten.
            if (address == null) {
                address = new Street();
                address.setAddress(new Address(city.getSelectedItem().toString(), street.getText().toString(),
                        home.getText().toString(), customFields));
            } else {
                address.getAddress().setHome(home.getText().toString());
                address.getAddress().setCity(city.getSelectedItem().toString());
                address.getAddress().setStreet(street.getText().toString());
                address.getAddress().setCustomFields(customFields);
            }

            /**
             * Save a new address
             */
            UserData.addUserAddress(mContext, new Street(new Coordinates(), address.getAddress()));
            // Logs the stored list's size and its LoganSquare serialization; a serialization
            // failure is only printed.
            Log.e("userAddressesLength", "size: " + UserData.getUserAddresses(mContext).size());
            try {
                Log.e("userAddressesLength", "equals: " + LoganSquare.serialize(UserData.getUserAddresses(mContext), Street.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
