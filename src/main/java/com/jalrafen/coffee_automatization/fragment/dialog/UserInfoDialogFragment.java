/*
 * Shows a dialog where the user edits the stored name, phone and e-mail, plus extra profile fields
 * described by module 4, and saves them when OK is pressed. onCreate loads the module's groups and
 * the request queue. onCreateDialog builds a vertical layout and fills each input from UserData.
 * Edits to the extra fields go into a static map keyed by group name, then field name. The
 * positive button writes everything back to UserData, queues the client request (and the wallet
 * request when enabled) and sends analytics. When the phone digits changed or were unconfirmed, it
 * may clear the token and pass the number to the PhoneConfirmationCallback.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Create the dialog through newInstance and attach listeners with setCallback and
 * setOnPhoneConfirm before showing it. phoneCallback starts out null and is invoked on the phone
 * confirmation path of the OK handler.
 */
public class UserInfoDialogFragment extends DialogFragment {

    public static final String TAG = "UserInfoDialogFragment";

    /**
     * Set to true by the OK handler when the entered digits differ from the stored phone or the
     * stored phone is unconfirmed. Nothing in this class sets it back to false, so once true it
     * stays true for the rest of the fragment's life.
     */
    private boolean phoneChanged;
    /**
     * Reassigned to true each time onCreateDialog runs. It is read only in the condition that
     * starts phone confirmation.
     */
    private boolean registerBySMS;

    private VolleyRequestQueue queue;
    /**
     * A no-op default, so the OK handler can call updateOrderButtonStateDialog even when
     * setCallback was never called.
     */
    private UserInfoSetUpListener callback = new UserInfoSetUpListener() {
        @Override
        public void updateOrderButtonStateDialog() {
        }
    };
    private PhoneConfirmationCallback phoneCallback;
    private Context context;
    private List<Group> groups;
    /**
     * Static, so its values outlive a single dialog and are shared by every instance in the
     * process. Values are Strings for text, choice and date fields and Integers for counter and
     * checkbox fields. Edits stay here even when the dialog is cancelled, and the next dialog
     * shows them instead of the values in UserData.
     */
    private static Map<String, Map<String, Object>> extraProfileFieldModuleData = new HashMap<String, Map<String, Object>>();
    private AdditionalProfileFields additionalProfileFields;
    private View viewName, viewPhone, viewMail, viewExtra, viewExtra1, viewExtra2;
    private List<EditText> views;

    public static UserInfoDialogFragment newInstance() {
        return new UserInfoDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog runs after onCreate in the fragment lifecycle and depends on this context
        // and on the fields loaded below.
        context = getActivity();
        views = new ArrayList<>();
        // Null when module 4 is absent. Every extra-field step in this class checks for that and
        // is skipped.
        additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, 4);
        // With no module, an empty list makes the group loops do nothing.
        groups = additionalProfileFields == null ? new ArrayList<Group>() : additionalProfileFields.getGroups();
        queue = VolleyRequestQueue.getInstance(context);
    }

    public void setCallback(UserInfoSetUpListener callback) {
        this.callback = callback;
    }

    public void setOnPhoneConfirm(PhoneConfirmationCallback callback) {
        this.phoneCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The positive button exists only once the dialog is shown, so its text is coloured here
        // rather than while the dialog is being built.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) BaseAppCompatActivity.coloringButtonText(getContext(), d.getButton(Dialog.BUTTON_POSITIVE), true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Build view
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.white));

        registerBySMS = true;

        // Each row is inflated without a parent and then added to the vertical layout in the order
        // shown.
        viewName = inflater.inflate(R.layout.profile_item_name, null);
        viewPhone = inflater.inflate(R.layout.profile_item_phone, null);
        viewMail = inflater.inflate(R.layout.profile_item_email, null);
        viewExtra = inflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra1 = inflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra2 = inflater.inflate(R.layout.profile_item_contract_number, null);
        final EditText readName = (EditText) viewName.findViewById(R.id.editText);
        final EditText readPhone = (EditText) viewPhone.findViewById(R.id.editText);
        final EditText readMail = (EditText) viewMail.findViewById(R.id.editText);
        final EditText readExtra = (EditText) viewExtra.findViewById(R.id.editText);

        viewName.setPadding(0, Helper.dpToPx(16), 0, 0);

        // The mask watcher is installed before the stored phone is set, so the watcher also
        // receives that initial text.
        installMaskWatcher(readPhone);
        // Kept so the focus choice at the end can tell whether a phone was stored.
        final String USER_PHONE = UserData.getUserPhone(context);
        readPhone.setText(UserData.getUserPhone(context));

        layout.addView(viewName);
        layout.addView(viewPhone);
        layout.addView(viewMail);

        if ("alphabrand".contains("betabrand"))
            layout.addView(viewExtra);

        // Module 17's toString is shown as plain, non-editable text below the standard rows, with
        // 16dp margins at the sides and bottom.
        if (ModulesData.hasModule(context, 17)) {
            String geoText = ModulesData.getModule(context, 17).toString();

            TextView readGeo = new TextView(context);
            readGeo.setText(geoText);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Helper.dpToPx(16), 0, Helper.dpToPx(16), Helper.dpToPx(16));

            readGeo.setLayoutParams(layoutParams);

            layout.addView(readGeo);
        }

        String userName = UserData.getUserName(context);
        readName.setText(userName);
        // Puts the cursor after the stored name. This expects UserData to return a non-null
        // string.
        readName.setSelection(userName.length());
        readName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires after every edit and sends the whole current name, not only the change.
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "name_entered", "" + editable.toString());
            }
        });

        String userMail = UserData.getUserMail(context);
        readMail.setText(userMail);
        readMail.setSelection(userMail.length());
        readMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "mail_entered", "" + editable.toString());
            }
        });

        // additional profile fields
        if (additionalProfileFields != null) {

            // инициализируем мапы по группам и полям, считывая в них данные из шареда
            for (Group group : groups) {
                // First pass: for every field of every group, read the value cached in UserData by
                // field type, group name and field name.
                for (Field field : group.getFields()) {
                    Object chachedValue = UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), context);
                    if (!extraProfileFieldModuleData.containsKey(group.getGroupField()))
                        extraProfileFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                    // A key is added only when it is missing, so a value already in the static map
                    // from an earlier dialog takes precedence over the cached one.
                    if (!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), chachedValue);
                }
            }
            // строим view
            for (Group group : groups) {
                List<Field> fields = group.getFields();

                // сортируем поля
                Collections.sort(fields);

                for (final Field field : fields) {
                    // Types 0 and 1 are text, 2 is a counter, 3 a date, 4 a choice and 5 a
                    // checkbox. Any other type adds no view and keeps only the value read in the
                    // first pass.
                    switch (field.getType()) {

                        // text fields
                        case 0:
                        case 1: {
                            // An empty string is used when the map has no entry for this field.
                            String chachedValue = "";
                            if (extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                chachedValue = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();

                            layout.addView(UniversalFields.getViewWithEditText(field, chachedValue, inflater, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Each change stores the full current text, so the map always
                                    // holds what is on screen.
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());

                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), s.toString());
                                }
                            }));
                            break;
                        }

                        // plus minus
                        case 2:
                            // инициализируем значение
                            if (!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                            // When the map held no value, the check just before this seeds the
                            // counter with the Integer 1, so the view starts from 1.
                            layout.addView(UniversalFields.getViewWithPlusMinus(
                                    field,
                                    extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(),
                                    inflater,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The plus and minus listeners only report analytics,
                                            // reading the value currently in the map. The map
                                            // itself is updated by the OnValueChanged listener.
                                            AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_minus_click", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                            AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString()
                                            );
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_plus_click", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                            AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());

                                        }
                                    },
                                    new UniversalFields.OnValueChangeListener() {
                                        @Override
                                        public void OnValueChanged(int newValue) {
                                            // Stored as an Integer. On OK it is saved through
                                            // toString, for example 3 becomes "3".
                                            extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), newValue);

                                        }
                                    }
                            ));
                            break;

                        // choice
                        case 4:
                            String chachedValue;
                            // A missing or empty value falls back to the default variant index.
                            // For example, variants ["S","M","L"] with default 1 give "M".
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                chachedValue = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                if (TextUtils.isEmpty(chachedValue))
                                    chachedValue = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                            } else
                                chachedValue = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());

                            View spinner = UniversalFields.getViewWithChoices(context, field, getActivity().getLayoutInflater(),
                                    new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Stores the variant text at the selected position,
                                            // not the position number.
                                            extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(position));
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                            // do nothing
                                        }
                                    },
                                    chachedValue
                            );
                            layout.addView(spinner);
                            break;

                        // Checkbox
                        case 5:
                            // "0" is used when the value is missing or empty. The listener stores
                            // the Integer 1 or 0, which is saved as "1" or "0".
                            String chachedValue2 = "0";
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                chachedValue2 = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                if (TextUtils.isEmpty(chachedValue2))
                                    chachedValue2 = "0";
                            }
                            layout.addView(UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                    else extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 0);
                                }
                            }, chachedValue2));
                            break;


                        // date picker
                        case 3:
                            String chachedValue1;
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                // A missing or empty date shows the not_chosen string instead.
                                chachedValue1 = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                if (TextUtils.isEmpty(chachedValue1))
                                    chachedValue1 = getString(R.string.not_chosen);
                            } else chachedValue1 = getString(R.string.not_chosen);

                            layout.addView(UniversalFields.getViewWithDatePicker(context, field,
                                    getActivity().getLayoutInflater(),
                                    chachedValue1,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                            // Calendar months start at zero. Year Y, monthOfYear 0
                                            // and dayOfMonth 5 are stored as "Y-01-05". The time
                                            // of day left from getInstance is dropped by the
                                            // pattern.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            Calendar myCalendar = Calendar.getInstance();
                                            myCalendar.set(Calendar.YEAR, year);
                                            myCalendar.set(Calendar.MONTH, monthOfYear);
                                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                            extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), sdf.format(myCalendar.getTime()));
                                        }
                                    }
                            ));
                            break;
                    }
                }
            }
        }

        // contract number extra field
        final String USER_CONTRACT = UserData.getContractNumber(getActivity());
        // Requires a non-null contract number from UserData. On OK, this field's text is saved
        // along with the name, phone and mail.
        readExtra.setText(USER_CONTRACT);
        readExtra.setSelection(USER_CONTRACT.length());


        // Add actions
        String okText = getString(R.string.OK);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phoneNumberString = readPhone.getText().toString();
                String clientPhone;
                String clientName = readName.getText().toString();
                String clientMail = readMail.getText().toString();
                String clientContract = readExtra.getText().toString();

                // Keeps only the digits. For example, "+7 (999) 000-00-00" becomes "79990000000",
                // which has 11 characters.
                String readyNumber = phoneNumberString.replaceAll("\\D+", "");

                // Either a new number or an unconfirmed old one counts as a change, and either way
                // the confirmed flag is cleared.
                if (!readyNumber.equals(
                        UserData.getUserPhone(context)) || !UserData.getPhoneConfirmed(context)) {
                    phoneChanged = true;
                    UserData.setPhoneConfirmed(context, false);
                }

                clientPhone = readyNumber;
                Helper.logDebug("ACADEMIA", "User name is: " + parseFullName(clientName));
                // The stored name is the text after parseFullName, not the raw input.
                UserData.setUserName(context, parseFullName(clientName));
                UserData.setUserPhone(context, clientPhone);
                UserData.setUserMail(context, clientMail);

                UserData.setContractNumber(context, clientContract);

                // additional profile fields
                if (additionalProfileFields != null) {
                    // сохраняем все данные из extraProfileFieldModuleData в шаред
                    for (Group group : groups) {
                        for (Field field : group.getFields()) {
                            // Every field that has an entry in the map is written as a string,
                            // together with its type, group name and field name.
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                UserData.setAdditionalField(field.getType(), group.getGroupField(), field.getField(), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(), context);
                        }
                    }
                }

                // The wallet request is queued only when the company's wallet flag is set. Both
                // requests are queued after the new values are saved.
                if (CompanyData.getWalletFlag(context)) queue.add(new WalletBalanceRequest(context));
                queue.add(new ClientRequest(context));

                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "ok_pressed", "");
                // Reads back the values just saved, so analytics gets the parsed name and the
                // digits-only phone.
                AnalyticsTracker.sendDimension(
                        context, R.string.appsflyer,
                        UserData.getClientID(context),
                        UserData.getUserPhone(context),
                        UserData.getUserName(context),
                        UserData.getUserMail(context),
                        UserData.getAppsflyerSource(context),
                        UserData.getAppsflyerCampaign(context)
                );

                Helper.logDebug("PhoneModule", "Verification module: " + ModulesData.hasModule(context, 21));
                Helper.logDebug("PhoneModule", "phone changed: " + phoneChanged);
                Helper.logDebug("PhoneModule", "register by SMS: " + registerBySMS);
                Helper.logDebug("PhoneModule", "Phone confirmed: " + UserData.getPhoneConfirmed(context));

                // auth by phone
                if (ModulesData.hasModule(context, 21) && phoneChanged && registerBySMS && !"alphabrand".equalsIgnoreCase("gammabrand")) {
                    if (readyNumber.length() > 10) {
                        // The confirmed flag, the stored token and the static request token are
                        // all cleared before phoneCallback receives the digits.
                        UserData.setPhoneConfirmed(context, false);
                        UserData.setToken(context, "");
                        PrettyBaseRequest.TOKEN_VALUE = "";
                        Helper.logDebug("NeftPhone", "Token is: " + UserData.getToken(context));
                        phoneCallback.onPhoneConfirm(readyNumber);
                    }
                }
                // This is the complement of the length check above: 10 digits or fewer show a
                // toast. The entered data is still saved and the dialog still dismissed.
                if (readyNumber.length() < 11)
                    Toast.makeText(context, "Введите валидный номер телефона", Toast.LENGTH_SHORT).show();
                // Lets the host refresh its order button after the new data has been stored.
                callback.updateOrderButtonStateDialog();
                dialog.dismiss();
            }
        });
        // Focus goes to the first empty field among name, phone and mail. If all three have
        // values, no field asks for focus.
        if(TextUtils.isEmpty(userName)) {
            readName.requestFocus();
        } else if(TextUtils.isEmpty(USER_PHONE)) {
            readPhone.requestFocus();
        } else if(TextUtils.isEmpty(userMail)) {
            readMail.requestFocus();
        }

        // Cancelling skips the OK handler, so UserData is left unchanged, while extra-field edits
        // remain in the static map.
        builder.setView(layout).setCancelable(true);
        return builder.create();
    }

    private void installMaskWatcher(EditText readPhone) {

        // Builds a digit mask from the configured mask and country code, then formats the phone
        // field as the user types.
        final String countryCode = AppConfigData.PhoneMask.getCode(getContext());
        String mask = AppConfigData.PhoneMask.getMask(getContext());

        // Asterisks in the configured mask become underscores, which mark the digit slots for the
        // parser.
        mask = mask.replaceAll("\\*", "_");
        Helper.logDebug("Mask", mask);

        StringBuilder maskStringBuilder = new StringBuilder(mask);
        // Each country code digit fills the next free underscore. For example, "+_ (___)" with
        // code "7" becomes "+7 (___)". The mask needs at least as many underscores as the code has
        // digits; otherwise indexOf returns -1 and setCharAt throws.
        for (int i = 0; i < countryCode.length(); i++) {
            maskStringBuilder.setCharAt(maskStringBuilder.indexOf("_"), countryCode.charAt(i));
        }

        Slot[] slots;
        // The check uses the mask before the code digits are filled in, and prepends "+" only when
        // the mask has none.
        if (!mask.contains("+"))
            slots = new PhoneNumberUnderscoreSlotsParser().parseSlots("+" + maskStringBuilder.toString());
        else
            slots = new PhoneNumberUnderscoreSlotsParser().parseSlots(maskStringBuilder.toString());

        Helper.logDebug("Mask", maskStringBuilder.toString());
        // Built as a terminated mask from the parsed slots, so input stops at the last slot.
        MaskImpl mask1 = MaskImpl.createTerminated(slots);

        MaskFormatWatcher maskFormatWatcher = new MaskFormatWatcher(mask1);
        maskFormatWatcher.installOn(readPhone);

    }

    /**
     * Receives the digits-only phone number when the OK handler decides the number needs
     * confirmation.
     */
    public interface PhoneConfirmationCallback {
        void onPhoneConfirm(String newPhoneNumber);
    }

    /**
     * Called from the OK handler after the data is saved and before the dialog is dismissed.
     */
    public interface UserInfoSetUpListener {
        void updateOrderButtonStateDialog();
    }

    /**
     * Splits on single spaces and joins the parts again with one space between them, so "Ann Lee"
     * stays "Ann Lee". Input with no space is returned unchanged.
     */
    private String parseFullName(String fullName) {
        // split drops trailing empty parts but keeps inner ones. So "Ann Lee " becomes "Ann Lee",
        // "Ann  Lee" keeps both spaces, and " Ann" stays " Ann". "Ann " splits into one part and
        // is returned unchanged, trailing space included.
        String[] fullNameArray = fullName.split(" ");
        String finalName = "";
        if (fullNameArray.length > 1) {
            for (int i = 0; i < fullNameArray.length; i++) {
                finalName += (i > 0 ? " " : "") + fullNameArray[i];
            }
            return finalName;
        } else return fullName;
    }
}
