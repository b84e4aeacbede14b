/*
 * Shows an editable guest profile (name, birthday, phone, email) above a list of wallet balances.
 * When the view is built it tints the field icons with configured colours, requests balances over
 * Volley, attaches a phone mask and an email check, and fills the fields from the UserData cache.
 * onResume reads the cache again and shows either the balance list or the no-balance message,
 * depending on the authentication flag. onPause writes the fields back to the cache. The logout
 * menu item clears the cache and sets loggedOut, so onPause cannot write the old values back.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.adapter.IikoCardBillsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.BirthDatePickerDialogFragment;
import com.jalrafen.coffee_automatization.model.iikocard.Balance;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class IikoUserProfileFragment extends Fragment {
    private Context context;

    private TextView birthday;
    private EditText name, email, phone;
    private RecyclerView balancesView;
    private TextView noBalanceView;
    /**
     * Last Guest read from the cache; cacheData builds a fresh Guest instead of updating this one.
     */
    private Guest guest;
    /**
     * Filled only by the balance response, so it stays null until a reply with a "balances" array
     * arrives.
     */
    private List<Balance> balances;
    /**
     * Set only by the logout item and never reset in this instance, so once set it blocks every
     * later cacheData call.
     */
    private boolean loggedOut;

    IikoCardLogoutCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once and reused by the Volley listener and every cache call, so it is the host
        // activity rather than a fresh lookup.
        context = getContext();
        setHasOptionsMenu(true);
        if (context instanceof OrderActivity) ((OrderActivity) context).setTitle("Профиль");
    }

    /**
     * The callback goes into a field, not into the arguments Bundle, so a copy recreated by the
     * framework through the empty constructor has none.
     */
    public static Fragment newInstance(IikoCardLogoutCallback callback) {
        IikoUserProfileFragment fragment = new IikoUserProfileFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Color.parseColor throws IllegalArgumentException when the configured string is not a
        // colour such as "#RRGGBB", and that failure breaks the whole view.
        view.findViewById(R.id.iiko_user_profile_view)
                .setBackgroundColor(Color.parseColor(
                        AppConfigData.IikoCardSettings.getBackgroundColor(context)));

        name = ((EditText) view.findViewById(R.id.iiko_user_name));
        // Compound drawables come as left, top, right and bottom, and empty slots are null, hence
        // the check. The same loop repeats for each field below.
        for (Drawable d : name.getCompoundDrawables()) {
            if (d != null) {
                DrawableCompat.setTint(d, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            }
        }
        birthday = (TextView) view.findViewById(R.id.iiko_user_birthday);
        for (Drawable d : birthday.getCompoundDrawables()) {
            if (d != null) {
                DrawableCompat.setTint(d, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            }
        }
        phone = (EditText) view.findViewById(R.id.iiko_user_phone);
        for (Drawable d : phone.getCompoundDrawables()) {
            if (d != null) {
                DrawableCompat.setTint(d, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            }
        }
        email = (EditText) view.findViewById(R.id.iiko_user_email);
        Drawable[] icons = email.getCompoundDrawables();
        for (Drawable d : icons) {
            if (d != null) {
                DrawableCompat.setTint(d, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            }
        }

        balancesView = (RecyclerView) view.findViewById(R.id.iiko_user_profile_balances);
        noBalanceView = (TextView) view.findViewById(R.id.iiko_user_profile_no_balance);

        // The birthday is chosen in a date picker dialog and is not typed in.
        birthday.setOnClickListener(birthdayViewClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Balances come from the "balances" array. A reply without one, or a parse IOException
        // (only logged), leaves the list unfilled.
        VolleyRequestQueue.getInstance(context).add(new WalletBalanceRequest(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optJSONArray gives null both when the key is missing and when the value is not
                // an array.
                if (response.optJSONArray("balances") == null) return;
                try {
                    balances = LoganSquare.parseList(response.optJSONArray("balances").toString(), Balance.class);
                    // Volley delivers responses on the main thread, so the RecyclerView can be set
                    // up directly here.
                    showBalance();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));

        // Each underscore is a digit slot. A terminated mask rejects input past the last slot, so
        // the field cannot grow beyond the pattern.
        MaskImpl mask = MaskImpl.createTerminated(new PhoneNumberUnderscoreSlotsParser().parseSlots("+_ ___ ___ __ __"));
        new MaskFormatWatcher(mask).installOn(phone);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field does not match the pattern either, so clearing the email also
                // shows the error.
                if (Patterns.EMAIL_ADDRESS.matcher(editable).matches()) {
                    email.setError(null);
                } else {
                    email.setError("Неверный формат", ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_iikocard));
                }
            }
        });

        // Fills the fields for the first time; onResume fills them again each time the screen
        // returns.
        retrieveCachedData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Authentication is read when the menu is built, so the logout item appears only for an
        // authenticated guest.
        if (UserData.isIikoCardAuthenticated(getActivity())) {
            inflater.inflate(R.menu.iiko, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.iikocard_logout:
                // Clears the auth flag and every cached profile field, so the next screen starts
                // empty; onPause then leaves them cleared.
                loggedOut = true;
                UserData.setIikoCardAuthenticated(getActivity(), false);
                UserData.setIikoCardGuest(getActivity(), null);
                UserData.setUserName(getActivity(), "");
                UserData.setUserPhone(getActivity(), "");
                UserData.setUserMail(getActivity(), "");

                // Navigation happens only when the host is MainActivity. Any other host gets the
                // cleared cache but keeps this screen.
                if (context instanceof MainActivity) {
                    Fragment fragment = new IikoCardFragment();
                    ((MainActivity) context).beginFragmentManagerTransaction(fragment, false, false);
                    ((MainActivity) context).navigationView.setCheckedItem(R.id.drawer_item_iikocard);

                    ((MainActivity) context).hideIikoDataInNav();
                    ((MainActivity) context).setTitle("IikoCard");
                }
                // Returning true marks the item as handled.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBalance() {
        // The list does not scroll by itself, so every balance row is laid out. Each call installs
        // a new adapter built from the current balances list.
        balancesView.setHasFixedSize(true);
        balancesView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        balancesView.setAdapter(new IikoCardBillsAdapter(context, balances));
        balancesView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    View.OnClickListener birthdayViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            birthdayDialog();
        }
    };

    private void birthdayDialog() {
        // Any picker already shown under the same tag is removed before the new one is added, so
        // at most one picker is on screen. addToBackStack lets Back pop the dialog's transaction.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("BirthDatePickerDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The current birthday text is handed to the picker as its starting value.
        BirthDatePickerDialogFragment dialogFragment = BirthDatePickerDialogFragment.newInstance(birthday.getText().toString());
        dialogFragment.show(ft, "BirthDatePickerDialogFragment");
    }

    private void retrieveCachedData() {
        guest = UserData.getIikoCardGuest(context);
        // With no cached guest, no field is touched, even if a phone or email is cached.
        if (guest != null) {
            name.setText(guest.getName());

            birthday.setText(guest.getBirthday());

            phone.setText(UserData.getUserPhone(context));

            email.setText(UserData.getUserMail(context));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edits are saved when the guest is authenticated or SMS verification is off, unless the
        // guest has just logged out. An unverified guest under SMS verification loses unsaved
        // edits.
        if (!loggedOut && (UserData.isIikoCardAuthenticated(getContext())
                || !AppConfigData.IikoCardSettings.getSmsVerificationEnabled(getContext()))) {
            cacheData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        retrieveCachedData();

        // Visibility follows only the authentication flag. An authenticated guest whose balances
        // never arrived sees an empty list, not the message.
        if (!UserData.isIikoCardAuthenticated(context)) {
            noBalanceView.setVisibility(View.VISIBLE);
            balancesView.setVisibility(View.GONE);
        } else {
            noBalanceView.setVisibility(View.GONE);
            balancesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name is stored twice, inside the Guest and as the user name. Phone and email are stored
     * exactly as shown, with mask characters, whether or not the email check passed.
     */
    private void cacheData() {
        Guest guest = new Guest();
        guest.setName(name.getText().toString());
        guest.setBirthday(birthday.getText().toString());

        UserData.setIikoCardGuest(context, guest);
        UserData.setUserPhone(context, phone.getText().toString());
        UserData.setUserMail(context, email.getText().toString());
        UserData.setUserName(context, name.getText().toString());
    }

    public void setCallback(IikoCardLogoutCallback callback) {
        this.callback = callback;
    }

    public interface IikoCardLogoutCallback {
        void iikoLogout();
    }
}
