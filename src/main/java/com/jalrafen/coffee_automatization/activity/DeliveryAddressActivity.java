/*
 * Collects a delivery address and returns it to the calling screen as a Street in the "street"
 * result extra. The address is made of a city from a spinner, a street typed with server
 * autocomplete, a house number, and either a flat field or the custom fields defined by module 18.
 * Every input change calls setUpConfirmButton, which picks the button's look and click handler
 * from the isConfirmed flag. Before confirmation a click sends a validation request. After
 * confirmation a click saves the address and finishes. The address becomes confirmed through a
 * successful addressValidated reply, a tapped suggested variant, or a point chosen in
 * AddressMapActivity and received in onActivityResult.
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
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.jalrafen.coffee_automatization.network.request.ValidateAddressRequest;
import com.jalrafen.coffee_automatization.util.CustomAddressFieldsComparator;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ValidateAddressCallback so that ValidateAddressRequest can deliver the server's
 * verdict to addressValidated.
 */
public class DeliveryAddressActivity extends BaseAppCompatActivity
        implements ValidateAddressRequest.ValidateAddressCallback {

    //toolbar
    private Toolbar toolbar;

    //views
    private Spinner city;
    /**
     * Suggestions shown here come from loadAutocompleteValues, which swaps in a new adapter on
     * each response.
     */
    private AutoCompleteTextView street;
    private EditText home;
    private EditText flat;
    private Button button;
    private ImageView mapButton;
    private ProgressBar progressBar;
    private LinearLayout unsuccessContainer;
    private TextView unsuccessVariant, unsuccessOr, addressNotFound;
    private Button unsuccessButton;


    //adapter
    private ArrayAdapter<String> citiesAdapter;
    /**
     * Starts empty in setUpViews and is reassigned on each autocomplete response, so it always
     * holds the latest result list only.
     */
    private ArrayAdapter<Street> adapter;

    //cities
    private List<String> deliveryCities;

    //address
    private Street currentStreet;

    //whether the entered address has been validated
    private boolean isConfirmed =false;

    //volley queue
    private VolleyRequestQueue queue;

    //context
    private Context mContext;

    //custom fields
    private LinearLayout container;
    /**
     * Stays null when module 18 is absent and is non-null, possibly empty, when it is present;
     * checkCustomRequired, saveAddress and the confirm handlers each treat the null and empty
     * cases like the no-custom-fields case, where the flat field is used instead.
     */
    private ArrayList<Pair<EditText, CustomAddressField>> customViews;
    /**
     * Refers to the same view as container, since both look up custom_container; it is hidden
     * until the address is confirmed, so custom fields only appear after validation.
     */
    private LinearLayout customContainer;
    /**
     * Holds the Street picked from the autocomplete list or built by saveAddress, and is what gets
     * returned in the "street" extra; every street text change clears it.
     */
    private Street address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delivery_address);

        city = (Spinner) findViewById(R.id.city);
        street = (AutoCompleteTextView) findViewById(R.id.street);
        flat = (EditText) findViewById(R.id.flat);
        home = (EditText) findViewById(R.id.home);
        button = (Button) findViewById(R.id.continueButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        container = (LinearLayout) findViewById(R.id.custom_container);
        mapButton = (ImageView) findViewById(R.id.mapButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar only shows while a validation request is pending, between startLoading
        // and finishLoading.
        progressBar.setVisibility(View.GONE);

        unsuccessContainer = (LinearLayout) findViewById(R.id.unsuccess_container);
        unsuccessVariant = (TextView) findViewById(R.id.variant);
        unsuccessButton = (Button) findViewById(R.id.button11);
        unsuccessOr = (TextView) findViewById(R.id.textView7);
        addressNotFound = (TextView) findViewById(R.id.textView8);

        customContainer = (LinearLayout) findViewById(R.id.custom_container);

        // The map button in the not-found panel opens the same map picker as mapButton, using the
        // same request code and the currently selected city.
        unsuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", (String) city.getSelectedItem());
                // This request code is the one onActivityResult checks before it reads the chosen
                // city, street and house.
                startActivityForResult(intent, 8562);
            }
        });

        // Each label is built as HTML so a colored asterisk can mark the field as required;
        // Html.fromHtml turns the markup into styled text below.
        String home = getString(R.string.home) + "<font bold color=";
        String street = getString(R.string.street) + "<font bold color=";
        String flat = getString(R.string.flat) + "<font bold color=";

        if ("taxopizza".contains("moreman")) {
            home += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            street += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            flat += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";

        } else {
            home += "#ff0000>*</font>:";
            street += "#ff0000>*</font>:";
            flat += "#ff0000>*</font>:";
        }

        TextView textView = (TextView) findViewById(R.id.textView);
        TextView textViewStreet = (TextView) findViewById(R.id.textViewStreet);
        TextView textViewFlat = (TextView) findViewById(R.id.textViewFlat);

        textView.setText(Html.fromHtml(home));
        textViewStreet.setText(Html.fromHtml(street));
        textViewFlat.setText(Html.fromHtml(flat));


        // Setup methods called below and the click listeners read mContext, so it has to be set
        // before them.
        mContext = this;


        //toolbar setup
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Edit mode: the caller passes an existing Street to prefill, and the confirm handler
        // later replaces that entry in the stored user addresses.
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")
                && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");
        } else {
            currentStreet = null;
        }

        queue = VolleyRequestQueue.getInstance(mContext);

        //create custom part of fields
        setUpCustomFields();
        // setUpCustomFields has to run first, because setUpViews fills the custom EditTexts from
        // currentStreet through customViews.
        setUpViews();
        setUpConfirmButton();

        BaseAppCompatActivity.coloringToolbar(mContext, toolbar);

        // Extra fields stay hidden until the address is confirmed; the prefill above has already
        // reset isConfirmed through the street text listener.
        hideAllAdditionalFields();
    }

    /**
     * Builds one labelled input row per custom address field from module 18, in comparator order,
     * and records each EditText with its field definition in customViews for the required-field
     * check and for saving.
     */
    private void setUpCustomFields() {

        //module 18 holds the custom address fields
        if (ModulesData.hasModule(mContext, 18)) {
            customViews = new ArrayList<>();
            List<CustomAddressField> fields = (List<CustomAddressField>) ModulesData.getModule(mContext, 18);

            // The comparator's order decides the order of rows on screen and of the values saved
            // in saveAddress.
            Collections.sort(fields, new CustomAddressFieldsComparator());

            // Any custom field replaces the plain flat input, so in that case the flat value is no
            // longer collected.
            if (fields.size() > 0) {
                findViewById(R.id.flat_container).setVisibility(View.GONE);

            }

            for (int i = 0; i < fields.size(); i++) {
                CustomAddressField field = fields.get(i);
                View view = getLayoutInflater().inflate(R.layout.item_address, null);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                String needToShow = field.getTitle() + "<font bold color=";
                if ("taxopizza".contains("moreman")) {
                    needToShow += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
                } else {
                    needToShow += "#ff0000>*</font>:";
                }
                // Only required fields get the asterisk label; optional ones get the plain title
                // followed by a colon.
                if (field.isRequired()) {

                    Helper.logError("addressR", needToShow);
                    textView.setText(Html.fromHtml(needToShow));

                } else {
                    textView.setText(field.getTitle() + ":");
                }
                EditText editText = (EditText) view.findViewById(R.id.field);
                // Type 0 gives a text keyboard and type 1 a numeric one; any other type keeps the
                // input type set by the item_address layout.
                switch (field.getType()) {
                    case 0:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    default:
                        break;
                }

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Editing a custom field only refreshes the button state and, unlike
                        // street or house edits, does not reset isConfirmed.
                        setUpConfirmButton();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // The pair ties the input to its definition, so the field key, short title and
                // required flag can be read back next to the typed value.
                customViews.add(new Pair<EditText, CustomAddressField>(editText,
                        field));
                container.addView(view);
            }
        }
    }

    /**
     * Wires the city spinner, the street autocomplete and the house and flat inputs to the button
     * state and to analytics, prefills them in edit mode, and hooks up the map picker.
     */
    private void setUpViews() {
        // The spinner shows this list in its own order, so a position in deliveryCities is the
        // index passed to city.setSelection here and in onActivityResult and addressValidated.
        deliveryCities = CompanyData.getDeliveryCities(mContext);
        citiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                deliveryCities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        city.setAdapter(citiesAdapter);
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedCity = (String) parent.getAdapter().getItem(position);
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "city_spinner_selected", selectedCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "city_spinner_closed", "");
            }
        });

        // The suggestion list starts empty and is only filled by an autocomplete response.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<Street>());
        adapter.clear();
        adapter.notifyDataSetChanged();
        street.setAdapter(adapter);
        street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing makes any earlier suggestion stale, so it is dropped and saveAddress
                // builds a fresh Street from the text fields.
                address = null;
                String city_ = city.getSelectedItem().toString();
                String streetAddress = s.toString();

                // A request goes out on every keystroke; loadAutocompleteValues cancels the
                // earlier ones so that only the latest query can update the list.
                loadAutocompleteValues(city_, streetAddress);
                // A changed street needs new validation, so the button goes back to the validate
                // handler.
                isConfirmed = false;
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "street_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked Street object is kept so that saveAddress updates it in place instead
                // of creating a new one.
                address = (Street) parent.getAdapter().getItem(position);
            }
        });


        home.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A changed house number also invalidates a prior confirmation.
                isConfirmed = false;
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "home_text_changed", s.toString());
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

                // A flat edit keeps isConfirmed as it is and only re-checks whether the required
                // flat is filled.
                setUpConfirmButton();

                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "flat_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefill for edit mode; each setText below fires the matching text listener, so the
        // street prefill also starts an autocomplete request and clears isConfirmed.
        if (currentStreet != null) {

            for (int i = 0; i < deliveryCities.size(); i++) {
                if (deliveryCities.get(i).equals(currentStreet.getAddress().getCity())) {
                    // There is no break, so if a city name appears twice the last matching
                    // position is selected.
                    city.setSelection(i);
                }
            }

            street.setText(currentStreet.getAddress().getStreet());
            street.setSelection(currentStreet.getAddress().getStreet().length());

            home.setText(currentStreet.getAddress().getHome());

            List<CustomFieldsInAddress> customFieldsInAddresses = currentStreet.getAddress().getCustomFields();

            // Saved custom values are matched to the current inputs by field key, and a field with
            // no saved value is cleared; for example, saved entries [entrance=3] with inputs for
            // entrance and floor give "3" and "".
            if (customFieldsInAddresses != null && customViews != null) {
                Helper.logError("customFields", "customFieldsNotNull");
                for (int i = 0; i < customViews.size(); i++) {
                    Helper.logError("customFields", "i: "+ i);
                    String foundResult = "";
                    for (int j = 0; j < customFieldsInAddresses.size(); j++) {
                        Helper.logError("customFields", "j: " + customFieldsInAddresses.get(j).getField());
                        Helper.logError("customFields", "second: " + customViews.get(i).second.getField());
                        if (customViews.get(i).second.getField().equals(customFieldsInAddresses.get(j).getField())) {
                            foundResult = customFieldsInAddresses.get(j).getValue();
                            Helper.logError("customFields", "foundResult: " + foundResult);
                            break;
                        }

                    }
                    customViews.get(i).first.setText(foundResult);
                }
            } else {
                Helper.logError("customFields", "customFieldsNull");
            }
            // Without custom fields the flat is saved under the "flat" key.
            if (customFieldsInAddresses != null && (customViews == null || customViews.size() == 0)) {
                // The loop has no break, so if several entries use the "flat" key the last one
                // wins.
                for (int j = 0; j < customFieldsInAddresses.size(); j++) {
                    if ("flat".equals(customFieldsInAddresses.get(j).getField())) {
                        flat.setText(customFieldsInAddresses.get(j).getValue());
                    }
                }
            }


        }

        // Both map entry points pass the current city so the picker can start there; the result
        // comes back through onActivityResult.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", (String) city.getSelectedItem());
                startActivityForResult(intent, 8562);
            }
        });
    }

    /**
     * Sets the button's color and click handler for one of four states: unconfirmed with street or
     * house missing, which shows a toast of missing fields; unconfirmed and filled, which
     * validates; confirmed with something required missing, which shows a toast; and confirmed and
     * complete, which saves and finishes. It runs again after every relevant input change, so the
     * handler always matches the current fields.
     */
    private void setUpConfirmButton() {

        Helper.logError("checkCustomRequired", "flag: "+ checkCustomRequired());
        if (!isConfirmed) {
            hideAllAdditionalFields();
            // Before validation only street and house are checked, since the extra fields are
            // still hidden.
            if (TextUtils.isEmpty(home.getText()) || TextUtils.isEmpty(street.getText())) {

                button.setBackgroundResource(R.drawable.selector_button_order_gray);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();
                        String errorMessage = "";

                        if (TextUtils.isEmpty(street.getText())) {
                            errorMessage += getString(R.string.street) + ", ";
                        }

                        if (TextUtils.isEmpty(home.getText())) {
                            errorMessage += getString(R.string.home) + ", ";
                        }

                        // Removes the trailing ", ". This branch only runs when street or house is
                        // empty, so the string is never empty here; with both missing it reads
                        // street label, ", ", house label.
                        errorMessage = errorMessage.substring(0, errorMessage.length() - 2);

                        Toast.makeText(DeliveryAddressActivity.this,
                                String.format(getString(R.string.inputTheseFields), errorMessage),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Both basic fields are filled, so a click sends the address to the server; the
                // reply arrives in addressValidated.
                button.setBackgroundResource(R.drawable.selector_button_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();
                        sendValidateAddressRequest();
                    }
                });
            }
        } else {
            // Once confirmed, the house, the street and the required custom fields or, without
            // custom fields, the flat must all be filled before saving is allowed.
            if (TextUtils.isEmpty(home.getText()) || checkCustomRequired()
                    || (TextUtils.isEmpty(street.getText()) && isConfirmed)) {

                button.setBackgroundResource(R.drawable.selector_button_order_gray);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();
                        String errorMessage = "";

                        if (TextUtils.isEmpty(street.getText())) {
                            errorMessage += getString(R.string.street) + ", ";
                        }

                        if (TextUtils.isEmpty(home.getText())) {
                            errorMessage += getString(R.string.home) + ", ";
                        }

                        // With custom fields, every empty required one is named; otherwise the
                        // flat is named if empty. The gray condition above makes sure at least one
                        // name is added, so the trimming below always has ", " to remove.
                        if (customViews != null && customViews.size() > 0) {
                            for (int i = 0; i < customViews.size(); i++) {
                                if (TextUtils.isEmpty(customViews.get(i).first.getText().toString())
                                        && customViews.get(i).second.isRequired()) {
                                    errorMessage += customViews.get(i).second.getTitle() + ", ";
                                }
                            }
                        } else if (TextUtils.isEmpty(flat.getText())) {
                            errorMessage += getString(R.string.flat) + ", ";
                        }

                        errorMessage = errorMessage.substring(0, errorMessage.length() - 2);

                        Toast.makeText(DeliveryAddressActivity.this,
                                String.format(getString(R.string.inputTheseFields), errorMessage),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.selector_button_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();

                        Intent intent = new Intent();
                        // saveAddress builds or updates address from the fields, so it has to run
                        // before address is put into the result.
                        saveAddress();


                        intent.putExtra("street", address);
                        setResult(RESULT_OK, intent);
                        // In edit mode the original entry is removed after saveAddress has added
                        // the edited copy, so the list ends up with the new version in place of
                        // the old; the tag is removed so this replacement is done only once.
                        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")
                                && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
                            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
                            List<Street> userAddresses = UserData.getUserAddresses(mContext);
                            userAddresses.remove(currentStreet);
                            UserData.setUserAddresses(mContext, userAddresses);
                        }
                        // The confirmed address is also stored as the current delivery street, in
                        // addition to being returned in the result.
                        UserData.setDeliveryStreet(mContext, address);
                        if (address != null) {
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                                    "confirm_pressed", address.toString());
                        }
                        finish();
                    }
                });
            }
        }

        if ("taxopizza".equalsIgnoreCase("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(this));
            button.setBackgroundColor(color);
        }
    }

    /**
     * Requests street suggestions for the city and query text. All pending requests tagged with
     * this activity are cancelled first, so a slow reply to an older query cannot replace newer
     * results. Each response installs a new adapter built directly on the returned list.
     */
    private void loadAutocompleteValues(String city_, final String query) {

        try {
            queue.cancelAll(this);
            AutoCompleteRequest request = new AutoCompleteRequest(mContext, city_, query,
                    new Response.Listener<List<Street>>() {
                        @Override
                        public void onResponse(List<Street> response) {
                            Helper.logError("autocomplete response", "success " + response.size());

                            adapter.clear();
                            // Installing a new adapter, rather than adding to the old one, shows
                            // exactly the returned streets; an empty response leaves an empty
                            // list.
                            adapter = new ArrayAdapter<>(DeliveryAddressActivity.this,
                                    android.R.layout.simple_list_item_1, response);
                            adapter.notifyDataSetChanged();
                            street.setAdapter(adapter);

                            if (response.size() > 0) {
                                AnalyticsTracker.sendEvent(getApplicationContext(),
                                        R.string.addressScreen, "autocomplete_spinner_show", "");
                            }

                            // The analytics selection listener is attached again with each
                            // response.
                            street.setOnItemSelectedListener(new AdapterView
                                    .OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {

                                    Street selectedStreet = (Street) parent.getAdapter().getItem(position);
                                    AnalyticsTracker.sendEvent(getApplicationContext(),
                                            R.string.addressScreen, "autocomplete_spinner_show", "");
                                    AnalyticsTracker.sendEvent(getApplicationContext(),
                                            R.string.addressScreen, "autocomplete_spinner_selected",
                                            selectedStreet.toString());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    AnalyticsTracker.sendEvent(getApplicationContext(),
                                            R.string.addressScreen, "autocomplete_spinner_show", "");
                                    AnalyticsTracker.sendEvent(getApplicationContext(),
                                            R.string.addressScreen, "autocomplete_spinner_closed", "");
                                }
                            });

                        }
                    }, new Response.ErrorListener() {
                // A failed request is only logged, and the previous suggestions stay in place.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Helper.logError("ERROR", "autocomplete");
                    error.printStackTrace();

                }
            });
            // The tag is what lets the next cancelAll(this) drop this request.
            request.setTag(this);
            queue.add(request);
        } catch (Exception e) {
            Helper.logError("ERROR", "load auto");
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow is sent to onBackPressed, so it follows the same save-or-discard
     * rules as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside edit mode, going back still tries to save and returns RESULT_OK with address, which
     * is null when the fields are incomplete and no suggestion was picked. In edit mode, meaning
     * the tag is present whatever its value, nothing is saved or returned.
     */
    @Override
    public void onBackPressed() {

        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")) {
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
        } else {
            Intent intent = new Intent();
            saveAddress();
            intent.putExtra("street", address);
            setResult(RESULT_OK, intent);
            if (address != null) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen,
                        "back_confirm_pressed", address.toString());
            }
        }
        super.onBackPressed();
        // The custom exit animation is set after super.onBackPressed so it applies to the
        // finishing transition.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }


    /**
     * Returns true when a required extra field is empty. With no custom fields, whether
     * customViews is null or empty, the flat counts as required; otherwise only custom fields
     * flagged as required are checked, and the flat input is ignored.
     */
    private boolean checkCustomRequired() {
        if(customViews != null) {
            if (customViews.size() == 0) {
                return TextUtils.isEmpty(flat.getText().toString());
            } else {
                for (int i = 0; i < customViews.size(); i++) {
                    if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return TextUtils.isEmpty(flat.getText().toString());
        }
    }

    /**
     * Builds address from the current inputs and appends it to the stored user addresses. When
     * street, house or a required extra field is empty it does nothing, so address keeps its
     * earlier value, which may be null.
     */
    private void saveAddress() {
        if (street.getText().toString().isEmpty() || home.getText().toString().isEmpty() || checkCustomRequired()) {

            return;
        }

        List<CustomFieldsInAddress> customFieldsInAddresses = new ArrayList<>();
        if (customViews != null) {
            if (customViews.size() == 0) {
                // Without custom fields the flat is stored as a custom field keyed "flat" with the
                // short flat label; this is the key setUpViews looks for when it prefills.
                customFieldsInAddresses.add(new CustomFieldsInAddress("flat",
                        flat.getText().toString(), getString(R.string.flat_short)));

            }
            for (int i = 0; i < customViews.size(); i++) {
                customFieldsInAddresses.add(new CustomFieldsInAddress(customViews.get(i).second.getField(),
                        customViews.get(i).first.getText().toString(), customViews.get(i).second.getTitleShort()));
            }
        } else {
            customFieldsInAddresses.add(new CustomFieldsInAddress("flat",
                    flat.getText().toString(), getString(R.string.flat_short)));

        }

        // A Street picked from autocomplete is updated in place, so its other data is kept;
        // otherwise a new Street is created from the text fields.
        if (address == null) {
            address = new Street();
            address.setAddress(new Address(city.getSelectedItem().toString(), street.getText()
                    .toString(), home.getText().toString(), customFieldsInAddresses));
        } else {
            address.getAddress().setHome(home.getText().toString());
            address.getAddress().setCity(city.getSelectedItem().toString());
            address.getAddress().setStreet(street.getText().toString());
            address.getAddress().setCustomFields(customFieldsInAddresses);
        }


        // The stored copy gets a new Coordinates object but shares the same Address instance as
        // address.
        UserData.addUserAddress(mContext, new Street(new Coordinates(), address.getAddress()));
        Helper.logError("userAddressesLength", "size: "+ UserData.getUserAddresses(mContext).size());
        try {
            Helper.logError("userAddressesLength", "equals: "+
                    LoganSquare.serialize(UserData.getUserAddresses(mContext), Street.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the map picker's result. The returned city must be one of the delivery cities, or a
     * toast is shown and no field is changed. Street and house are set only when present, and the
     * address then counts as confirmed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8562 && resultCode == RESULT_OK) {
            String selected_city = data.getStringExtra("city");
            if (selected_city != null) {

                boolean flag = false;
                for (int i = 0; i < deliveryCities.size(); i++) {
                    if (deliveryCities.get(i).equals(selected_city)) {
                        city.setSelection(i);
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    Helper.toast(mContext, getString(R.string.city_error));
                    return;
                }

                String selected_address = data.getStringExtra("address");
                String selected_home = data.getStringExtra("house");

                if (selected_address != null) {
                    street.setText(selected_address);
                }

                if (selected_home != null) {
                    home.setText(selected_home);
                }

                // An address chosen on the map is confirmed without a server validation request.
                isConfirmed = true;

                setUpConfirmButton();
                showAllAdditionalFields();
            }
        }
    }

    /**
     * Sends city, street and house for server validation; custom fields are sent as an empty list.
     * Spaces in the street are replaced with %20 before it is serialized into the request body.
     */
    private void sendValidateAddressRequest() {
        String city_ = city.getSelectedItem().toString();
        String street_ = street.getText().toString().replace(" ", "%20");
        String home_ = home.getText().toString();

        Street street1 = new Street();
        street1.setAddress(new Address(city_, street_, home_, new ArrayList<CustomFieldsInAddress>()));
        String request = "";
        try {
            request = LoganSquare.serialize(street1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        queue.add(new ValidateAddressRequest(mContext, DeliveryAddressActivity.this, request));

        // While the reply is pending, the button turns gray and any earlier not-found panel is
        // hidden; finishLoading restores the button.
        startLoading();
    }

    private void hideAllAdditionalFields() {
        customContainer.setVisibility(View.GONE);
    }

    private void showAllAdditionalFields() {
        customContainer.setVisibility(View.VISIBLE);
        unsuccessContainer.setVisibility(View.GONE);
    }

    /**
     * Runs while a validation request is in flight, until addressValidated calls finishLoading.
     */
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order_gray);
        unsuccessContainer.setVisibility(View.GONE);
    }

    private void finishLoading() {
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order);
    }

    /**
     * Receives the validation reply. On success the address becomes confirmed and the extra fields
     * are shown. Otherwise a not-found panel appears, offering the first suggested variant when
     * the reply has any, alongside the map button.
     */
    @Override
    public void addressValidated(JSONObject response) {
        finishLoading();
        if (response.optBoolean("success")) {
            isConfirmed = true;
            setUpConfirmButton();
            showAllAdditionalFields();
        } else {

            unsuccessContainer.setVisibility(View.VISIBLE);

            JSONArray objects = response.optJSONArray("variants");

            // Only the first variant is offered. Tapping it fills the fields and confirms the
            // address without asking the server again. A reply without variants offers none.
            if (objects != null && objects.length() > 0) {
                addressNotFound.setText("К сожалению, такой адрес не найден, " +
                        "возможно, Вы имели ввиду:");

                // If parsing fails, this empty Address stays in use, so the variant text and the
                // fill-in values come from its unset fields.
                Address address = new Address();

                try {
                    address = LoganSquare.parse(objects.optJSONObject(0).toString(),
                            Address.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // These final copies are captured by the click listener below, so tapping the
                // variant uses the values parsed now.
                final String cityStr = address.getCity();
                final String streetStr = address.getStreet();
                final String homeStr = address.getHome();
                Helper.logError("optJSONObject", "optJSONObject: "+ objects.optJSONObject(0).toString());
                Helper.logError("cityStr", "cityStr: "+ cityStr);
                Helper.logError("streetStr", "streetStr: "+ streetStr);
                Helper.logError("homeStr", "homeStr: "+ homeStr);



                unsuccessVariant.setVisibility(View.VISIBLE);
                // The variant is shown as "city, street, house".
                unsuccessVariant.setText(cityStr + ", " +streetStr+ ", "+homeStr);
                unsuccessVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The same rule as for the map result applies: the variant's city must be
                        // a delivery city, or a toast is shown and nothing is filled.
                        boolean flag = false;
                        for (int j = 0; j < deliveryCities.size(); j++) {
                            if (deliveryCities.get(j).equals(cityStr)) {
                                city.setSelection(j);
                                flag = true;
                                break;
                            }
                        }

                        if (!flag) {
                            Helper.toast(mContext, getString(R.string.city_error));
                            return;
                        }

                        if (streetStr != null) {
                            street.setText(streetStr);
                        }

                        if (homeStr != null) {
                            home.setText(homeStr);
                        }

                        isConfirmed = true;

                        setUpConfirmButton();
                        showAllAdditionalFields();
                    }
                });
                unsuccessOr.setVisibility(View.VISIBLE);
            } else {
                // With no variants, only the not-found text and the map button remain visible.
                addressNotFound.setText("К сожалению, указанный адрес не найден.");
                unsuccessOr.setVisibility(View.GONE);
                unsuccessVariant.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the keyboard through the focused view's window token; when no view has focus there is
     * no token, so nothing is done.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
