/*
 * Drives the checkout screen for the order held in StaticData: it shows the basket, delivery type,
 * venue or address, time, contact, comment, payment and module-defined extra fields, then posts
 * the order. Most user changes go through requestValidate, which cancels the pending validation,
 * resets prices in preValidate and queues ValidateOrderNewRequest; successResponse(Validation)
 * then applies substitutes, messages, wallet bonus, selectable gifts and the rebuilt list. Choices
 * persist in the UserData, PaymentTypesData and ModulesData stores, while extra field values live
 * in two static maps shared by every instance. The order button may pass through SMS confirmation,
 * then checkOrderAndSendIfOk, which can first bind PayPal or a card and is re-entered when binding
 * succeeds; successResponse(JSONObject) saves history, subscribes to push topics and opens the
 * order history screen.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.adapter.MultiselectProductsAdapter;
import com.jalrafen.coffee_automatization.adapter.OrderAdapter;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.callback.ValidateCallback;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DatePickerDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DateSlotPicker;
import com.jalrafen.coffee_automatization.fragment.dialog.DateTimeCustomPicker;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SelectableGift;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Substitute;
import com.jalrafen.coffee_automatization.model.ValidateItem;
import com.jalrafen.coffee_automatization.model.ValidatePromo;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.OrderFields;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateOrderNewRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.SuperSpinner;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the callbacks for order posting, validation, time picking, PayPal binding, the
 * payment, user info and address dialogs, and basket updates from OrderAdapter, so each of those
 * components reports back into this fragment and triggers a redraw or a new validation here.
 */
public class OrderFragment extends Fragment implements OrderPostCallback, ValidateCallback, TimeSetCallback, PayPalCallback, PaymentChooseDialogFragment.RequestValidateListener, UserInfoDialogFragment.UserInfoSetUpListener, UserAddressDialogFragment.SetUserAddress, UpdateOrderCallback {
    /**
     * Request code for AllVenuesActivity, opened from the venue dialog's map button;
     * onActivityResult reads the "selected_venue" index from its result and looks it up in
     * venueList.
     */
    public static final int ACTIVITY_ALL_VENUES_CODE = 3432;
    /**
     * Request code used when DeliveryAddressActivity is opened because no saved address exists.
     * onActivityResult has no branch for it; the address row is refreshed when onResume rebuilds
     * the screen from UserData.
     */
    public static final int ACTIVITY_DELIVERY_ADDRESS = 5792;
    /**
     * PayPal SDK environment name handed to PayPalConfiguration in setUpPayPal.
     */
    private static final String CONFIG_ENVIRONMENT = "live";
    /**
     * Request code for PayPalFuturePaymentActivity. The activity is started through getActivity()
     * rather than the fragment, so this fragment's onActivityResult sees the result with this code
     * only if the host activity passes it on.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    /**
     * Request code for LicenceAgreementActivity; in onActivityResult RESULT_OK ticks the licence
     * checkbox and RESULT_CANCELED clears it.
     */
    public static final int LICENCE_ACTIVITY_CODE = 101;
    /**
     * Static list loaded in onCreate. The venue dialog and the AllVenuesActivity result both index
     * into it by position, so the positions they report must match this list's order.
     */
    private static List<Venue> venueList;
    /**
     * Module 11 field values keyed first by group field, then by field name. Static, so values
     * typed before the fragment is recreated are restored into the rebuilt views; the map is sent
     * with every validation and order post. Values are strings for text inputs, Integers for
     * counters and 0/1 checkboxes, and yyyy-MM-dd strings for dates.
     */
    private static Map<String, Map<String, Object>> extraOrderFieldModuleData = new HashMap<>();
    /**
     * Flat values for module 12 ("num_people"), module 13 ("cash_change") and module 16
     * ("confirm_by_sms"); static like the map above and sent with every validation and order post.
     */
    private static Map<String, Object> modulesData = new HashMap<>();
    /**
     * Process-wide flag read and set by setUpVenue's first-run proximity check.
     */
    private static Boolean first = false;
    private LinearLayout licence;
    private AppCompatRadioButton inCafeAheadRadioButton, orderAheadRadioButton, deliveryAheadRadioButton;
    private CardView plusButton;
    private AppCompatButton orderButton;
    private CheckBox checkBox;
    private RadioGroup deliveryLayout;
    private RelativeLayout promoLayout, layoutBonus, shopLayout, priceLayout, clockLayout, commentLayout, paymentLayout, userLayout, pointsLayout;
    private ImageView paymentImage, mapImage, clockImage, userImage, commentImage;
    private RecyclerView ordersListView;
    private View rootView;
    /**
     * Adapter for the mode 3 time spinner. Kept as a field because timeSet later renames its first
     * item, the placeholder slot with id -1, to the picked date and time.
     */
    private ArrayAdapter<Slot> slotArrayAdapter;
    /**
     * Slot selector used by delivery modes 0 and 3; modes 1 and 2 hide it and use the clickable
     * delivery text view instead.
     */
    private SuperSpinner spinner;
    private LinearLayout settingsLayout;
    private TextView sumLabel, venueTitle, userTitle, paymentTitle, commentTextView, delivery, priceAfter, pointsTextView, promoTextView;
    private Switch switcher;
    private OrderAdapter orderAdapter;
    /**
     * Company delivery types read once in onCreate. Radio buttons, time controls and timeSet look
     * up the active type here by the id stored in UserData.
     */
    private List<DeliveryType> deliveryTypes;
    /**
     * Shared order from StaticData. Re-read in onResume, replaced by an empty order in
     * requestValidate when null and after a successful post, and written back to StaticData after
     * changes made here.
     */
    private CurrentOrder currentOrder;
    private Context mContext;
    /**
     * Card binding manager created in setUpPayment(). It is handed to PaymentChooseDialogFragment
     * through getPaymentManager and receives every activity result in onActivityResult.
     */
    private PaymentManager manager;
    private VolleyRequestQueue queue;
    private ProgressBar progressBar;
    /**
     * Blocking dialog shown while an order post runs; dismissed by errorResponse or
     * successResponse(JSONObject).
     */
    private ProgressDialog progressDialog;
    /**
     * Dialog shown while PayPalBindRequest runs; the PayPalCallback methods dismiss it, so it must
     * have been created before that request was queued.
     */
    private ProgressDialog progressDialogPayPal;
    /**
     * Last validation response. preValidate clears it, and successResponse clears it again when
     * the response produced no message text.
     */
    private Validation validation;
    private long startTimePostOrder;
    /**
     * Time the latest validation was queued; used for the price_loaded timing and, after a post,
     * for the order_placed timing.
     */
    private long startTime;
    /**
     * PayPal configuration built in setUpPayPal. It stays null when the PayPal flag was off in
     * onCreate, and is passed to PayPalFuturePaymentActivity in checkOrderAndSendIfOk.
     */
    private PayPalConfiguration config;

    /**
     * Largest wallet amount the last validation allows. preValidate resets it to 0, and it is sent
     * with the order only while the bonus switch is on.
     */
    private double maxWalletPayment;
    /**
     * Selectable gifts added from the gifts dialog in this instance; when it reaches the offered
     * amount the gifts badge is hidden.
     */
    private int selectedGiftsNumber = 0;
    /**
     * One animator set reused for the gifts icon pulse; animateGiftsIcon does not start it again
     * while it is running.
     */
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    /**
     * True only when a mode 3 spinner selection comes from the user. Code-driven setSelection
     * calls clear it first, and the spinner reports a selection after setup returns, so
     * programmatically choosing the placeholder slot does not open the date picker.
     */
    private boolean userSelectPickerValue;

    /**
     * Brand-specific reset: for the brands named in the check, the stored shop id and venue title
     * are blanked when the screen is created, before anything else reads them, so a venue has to
     * be chosen again.
     */
    private void academiaHotFix() {
        if ("brandalpha".contains("brandbeta") || ("brandalpha".contains("brandgamma"))) {
            UserData.setShopId(mContext, "");
            UserData.setVenueTitle(mContext, "");
        }
    }

    /**
     * Loads cached delivery types, venues and the shared order before any view exists, starts the
     * PayPal service when PayPal is enabled, and records an AppsFlyer screen event when a key is
     * configured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        academiaHotFix();
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
        deliveryTypes = CompanyData.getDeliveryTypes(mContext);
        venueList = LoadedData.getVenues(mContext);
        currentOrder = StaticData.getInstance().getOrder();
        // setUpPayPal runs here because config is needed later when the order button starts PayPal
        // consent; when the flag is off config stays null.
        if (PaymentTypesData.getPayPalFlag(mContext)) {
            setUpPayPal();
        }

        if(!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
            Map<String, Object> params = new HashMap<String,Object>();
            AppsFlyerLib.getInstance().trackEvent(getContext(), "order_screen", params);
        }
    }

    /**
     * Inflates and binds the views, creates the card manager, resets the price state through
     * preValidate and wires click listeners. The data-driven setup of every row waits for
     * onResume, which calls updateStateOfButtons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* << UI block */
        initViews(inflater, container);
        setUpPayment();
        preValidate(rootView);
        setUpOnClickListeners(rootView);
        AnalyticsTracker.sendScreen(mContext, R.string.orderScreen);
        return rootView;
    }

    /**
     * Installs keyboard-hiding touch listeners over the whole tree once it exists, including the
     * module fields appended by initViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpUI(rootView);
    }

    /**
     * Binds every view and applies theme colours, then appends module fields to settingsLayout:
     * module 19 relabels the order button, 12 adds a people counter, 13 a cash change input, 11
     * server-defined fields and 16 an SMS confirmation switch. Each field takes its initial value
     * from the static maps, so values entered before the fragment was recreated appear again.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        promoTextView = (TextView) rootView.findViewById(R.id.message);
        orderAheadRadioButton = (AppCompatRadioButton) rootView.findViewById(R.id.order_ahead);
        inCafeAheadRadioButton = (AppCompatRadioButton) rootView.findViewById(R.id.in_cafe);
        deliveryAheadRadioButton = (AppCompatRadioButton) rootView.findViewById(R.id.delivery);
        delivery = (TextView) rootView.findViewById(R.id.deliveryTitle);
        deliveryLayout = (RadioGroup) rootView.findViewById(R.id.deliveryTypeLayout);
        paymentLayout = (RelativeLayout) rootView.findViewById(R.id.paymentLayout);
        priceLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPrice);
        ordersListView = (RecyclerView) rootView.findViewById(R.id.listViewOrder);
        plusButton = (CardView) rootView.findViewById(R.id.plusButton);
        sumLabel = (TextView) rootView.findViewById(R.id.totalSumLabel);
        venueTitle = (TextView) rootView.findViewById(R.id.venueTitle);
        spinner = (SuperSpinner) rootView.findViewById(R.id.clockTitle);
        userTitle = (TextView) rootView.findViewById(R.id.userTitle);
        commentTextView = (TextView) rootView.findViewById(R.id.commentTitle);
        licence = (LinearLayout) rootView.findViewById(R.id.licenceLayout);
        checkBox = (CheckBox) rootView.findViewById(R.id.licenceCheckBox);
        paymentImage = (ImageView) rootView.findViewById(R.id.paymentImage);
        paymentTitle = (TextView) rootView.findViewById(R.id.paymentTitle);
        shopLayout = (RelativeLayout) rootView.findViewById(R.id.shopLayout);
        clockLayout = (RelativeLayout) rootView.findViewById(R.id.clockLayout);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.commentLayout);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userLayout);
        orderButton = (AppCompatButton) rootView.findViewById(R.id.continueButton);
        switcher = (Switch) rootView.findViewById(R.id.bonus_enabled);
        promoLayout = (RelativeLayout) rootView.findViewById(R.id.promoLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        priceAfter = (TextView) rootView.findViewById(R.id.promoPrice);
        layoutBonus = (RelativeLayout) rootView.findViewById(R.id.layoutBonus);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.settingsLayout);
        mapImage = (ImageView) rootView.findViewById(R.id.mapImage);
        clockImage = (ImageView) rootView.findViewById(R.id.clockImage);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        commentImage = (ImageView) rootView.findViewById(R.id.commentImage);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, orderAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, inCafeAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, deliveryAheadRadioButton);
        BaseAppCompatActivity.coloringTextCheckbox(mContext, checkBox);
        BaseAppCompatActivity.coloringTextSwitch(mContext, switcher);
        BaseAppCompatActivity.coloringTextToBase(mContext, (TextView) rootView.findViewById(R.id.totalLabel));
        BaseAppCompatActivity.coloringTextHint(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);
        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, commentTextView);
        BaseAppCompatActivity.coloringText(mContext, commentTextView);
        BaseAppCompatActivity.coloringTextError(mContext, priceAfter);
        BaseAppCompatActivity.coloringTextError(mContext, (TextView) rootView.findViewById(R.id.star));
        BaseAppCompatActivity.coloringAdditionalText(mContext, promoTextView);
        BaseAppCompatActivity.coloringRadioButton(mContext, orderAheadRadioButton);
        BaseAppCompatActivity.coloringRadioButton(mContext, inCafeAheadRadioButton);
        BaseAppCompatActivity.coloringRadioButton(mContext, deliveryAheadRadioButton);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, mapImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, clockImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, userImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, commentImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, paymentImage);
        BaseAppCompatActivity.coloringButtonBackground(mContext, orderButton);

        // Brand-specific: hides the user row once both phone and name are stored.
        if ("brandalpha".contains("brandbeta") && !TextUtils.isEmpty(UserData.getUserPhone(mContext)) && !TextUtils.isEmpty(UserData.getUserName(mContext))) {
            userLayout.setVisibility(View.GONE);
        }

        // Module 19's value is cast to String and used as the order button label.
        if (ModulesData.hasModule(mContext, 19)) {
            orderButton.setText((String) ModulesData.getModule(mContext, 19));
        }

        // People counter. The key is seeded with the String "1", but OnValueChanged stores an
        // Integer, so readers must accept either type; the code here only calls toString on it.
        if (ModulesData.hasModule(mContext, 12)) {
            if (!modulesData.containsKey("num_people")) {
                modulesData.put("num_people", "1");
            }
            String value = modulesData.get("num_people").toString();
            // The minus and plus listeners only send analytics with the current value; the value
            // itself arrives through OnValueChanged, which stores it and re-validates so the
            // server can reprice.
            View view = UniversalFields.getViewWithPlusMinus(OrderFields.getPeopleNumberField(mContext), value, inflater, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_minus_click", modulesData.get("num_people").toString());
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_entered", modulesData.get("num_people").toString());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_plus_click", modulesData.get("num_people").toString());
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_entered", modulesData.get("num_people").toString());
                }
            }, new UniversalFields.OnValueChangeListener() {
                @Override
                public void OnValueChanged(int newValue) {
                    modulesData.put("num_people", newValue);
                    requestValidate(rootView);
                }
            });
            view.setTag("num_people");
            settingsLayout.addView(view);
        }
        // Cash change text is stored on every edit, but validation runs only when the keyboard's
        // Done action fires, so typing alone does not reach the server.
        if (ModulesData.hasModule(mContext, 13)) {
            if (!modulesData.containsKey("cash_change")) {
                modulesData.put("cash_change", "");
            }
            String value = modulesData.get("cash_change").toString();
            View view = UniversalFields.getViewWithEditText(OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext)), value, inflater, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    modulesData.put("cash_change", s.toString());
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "cash_change_entered", s.toString());
                }
            });
            // Returning true consumes the Done action; any other action returns false and keeps
            // default handling.
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        requestValidate(rootView);
                        return true;
                    }
                    return false;
                }
            });
            view.setTag("cash_change");
            settingsLayout.addView(view);
        }

        // Module 11: server-defined groups of fields, each rendered by its type code. Views tagged
        // with field.getTag(groupField) can later be shown or hidden by
        // applyExtraOrderFieldRestrictions, which runs on every validation.
        if (ModulesData.hasModule(mContext, 11)) {
            AdditionalOrderFields module = (AdditionalOrderFields) ModulesData.getModule(mContext, 11);
            for (final Group group : module.getGroups()) {
                List<Field> fields = group.getFields();
                // Sorts the group's own field list in place by the fields' natural order, so the
                // order also changes inside the module object.
                Collections.sort(fields);
                for (final Field field : fields) {
                    switch (field.getType()) {
                        // Text field: the value is saved into the group map on every edit, but
                        // validation runs only on the Done action.
                        case 0: {
                            String value = "";
                            // A stored value is restored only when both the group map and its
                            // field key exist; otherwise the field starts empty.
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField()) && extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                value = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            View view = UniversalFields.getViewWithEditText(field, value, inflater, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Group maps are created lazily on the first edit, so a group
                                    // whose fields were never touched has no map at all.
                                    if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                        extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    }
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), s.toString());
                                }
                            });
                            view.setTag(field.getTag(group.getGroupField()));
                            EditText editText = (EditText) view.findViewById(R.id.editText);
                            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        requestValidate(rootView);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            settingsLayout.addView(view);
                            break;
                        }
                        // Handled exactly like type 0 in this method; the field object passed to
                        // UniversalFields carries the difference.
                        case 1: {
                            String value = "";
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField()) && extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                value = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            View view = UniversalFields.getViewWithEditText(field, value, inflater, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                        extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    }
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), s.toString());
                                }
                            });
                            view.setTag(field.getTag(group.getGroupField()));
                            EditText editText = (EditText) view.findViewById(R.id.editText);
                            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        requestValidate(rootView);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            settingsLayout.addView(view);
                            break;
                        }
                        // Counter field. The value 1 is seeded before the view is built, because
                        // the minus and plus listeners read the map entry with toString and need
                        // it to exist.
                        case 2: {
                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()) || !extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                    extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                }
                                extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                            }
                            String value = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            View view = UniversalFields.getViewWithPlusMinus(field, value, inflater, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_minus_click", group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_plus_click", group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                }
                            }, new UniversalFields.OnValueChangeListener() {
                                @Override
                                public void OnValueChanged(int newValue) {
                                    // The group map was created when the counter was seeded above,
                                    // so this put always has a map to write into.
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), newValue);
                                    requestValidate(rootView);
                                }
                            });
                            view.setTag(field.getTag(group.getGroupField()));
                            settingsLayout.addView(view);
                            break;
                        }
                        // Date field: shows R.string.not_chosen until a date is picked or one is
                        // stored.
                        case 3: {
                            String value = getString(R.string.not_chosen);
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField()) && extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                value = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            View view = UniversalFields.getViewWithDatePicker(mContext, field, getActivity().getLayoutInflater(), value, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                        extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    }
                                    // DatePicker months are zero-based, as are Calendar.MONTH
                                    // values, so the month passes through unchanged; the current
                                    // time of day stays in the Calendar but the pattern drops it.
                                    SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), date_format.format(cal.getTime()));
                                    requestValidate(rootView);
                                }
                            });
                            settingsLayout.addView(view);
                            break;
                        }
                        // Choice field. The initial selection is the variant at the default index
                        // unless a value is stored; what is stored is the variant text, not its
                        // index.
                        case 4: {
                            String selected = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField()) && extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                selected = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            View view = UniversalFields.getViewWithChoices(mContext, field, getActivity().getLayoutInflater(), new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                        extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    }
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(i));
                                    requestValidate(rootView);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            }, selected);
                            settingsLayout.addView(view);
                            break;
                        }
                        // Checkbox field: 1 or 0 is stored only when the listener fires, so an
                        // untouched checkbox has no entry in the map.
                        case 5: {
                            View view = UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (!extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                        extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    }
                                    if (b) {
                                        extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                    } else {
                                        extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 0);
                                    }
                                    requestValidate(rootView);
                                }
                            });
                            settingsLayout.addView(view);
                            break;
                        }
                    }
                }
            }
        }

        // The switch shows the persisted flag parsed as a boolean; modulesData gets a 1 or 0 entry
        // only if none exists yet. Toggling writes both the persisted flag and the map entry but
        // does not re-validate.
        if (ModulesData.hasModule(mContext, 16)) {
            boolean checked = Boolean.parseBoolean(ModulesData.getModuleInfo(16, "confirm_by_sms", "confirm_by_sms", mContext));
            if (!modulesData.containsKey("confirm_by_sms")) {
                modulesData.put("confirm_by_sms", checked ? 1 : 0);
            }
            View view = OrderFields.getConfirmSmsView(inflater);
            // This local Switch shadows the licence checkBox field inside this block.
            Switch checkBox = (Switch) view.findViewById(R.id.confirmation_switch);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ModulesData.setModuleInfo(16, "confirm_by_sms", "confirm_by_sms", Boolean.toString(isChecked), mContext);
                    if (!modulesData.containsKey("confirm_by_sms")) {
                        if (isChecked) {
                            modulesData.put("confirm_by_sms", 1);
                        } else {
                            modulesData.put("confirm_by_sms", 0);
                        }
                    } else {
                        modulesData.remove("confirm_by_sms");
                        if (isChecked) {
                            modulesData.put("confirm_by_sms", 1);
                        } else {
                            modulesData.put("confirm_by_sms", 0);
                        }
                    }
                }
            });
            settingsLayout.addView(view);
        }
        // Runs once all fields exist, so their initial visibility matches the stored payment and
        // delivery type.
        applyExtraOrderFieldRestrictions();
        /* UI block >> */
    }

    /**
     * Shows each tagged field when its isRestricted(payment, deliveryType) returns true and hides
     * it otherwise, so a true result means the field applies to the current combination. It runs
     * on every requestValidate and setUpPayment, so changing payment or delivery type re-filters
     * the fields before the next validation is built. Views that cannot be found by tag are
     * skipped.
     */
    private void applyExtraOrderFieldRestrictions() {
        int payment = PaymentTypesData.getPayment(mContext);
        int deliveryType = UserData.getDeliveryId(mContext);
        if (ModulesData.hasModule(mContext, 11)) {
            AdditionalOrderFields module = (AdditionalOrderFields) ModulesData.getModule(mContext, 11);
            for (Group group: module.getGroups()){
                for (Field field: group.getFields()){
                    View view = settingsLayout.findViewWithTag(field.getTag(group.getGroupField()));
                    if(view==null){
                        continue;
                    }
                    if(field.isRestricted(payment, deliveryType)){
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The cash change field descriptor is rebuilt from current delivery and payment types on
        // each call to evaluate its rule.
        if (ModulesData.hasModule(mContext, 13)) {
            View view = settingsLayout.findViewWithTag("cash_change");
            if(view!=null){
                if(OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext)).isRestricted(payment, deliveryType)){
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Fallback used by the default branch of setUpDeliveryTypes: prefers id 0, then 2, then 1,
     * checking that button and storing the id. When none of the three is available nothing
     * changes.
     */
    private void checkRadioButton() {
        if (DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 0);
        } else if (DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 2);
        } else if (DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 1);
        }
    }

    /**
     * Hides buttons for ids the company lacks, installs listeners, then checks the button for the
     * stored or fallback id. Listeners are installed before setChecked, so checking a button that
     * was not already checked runs its listener, which stores the id, refreshes the venue and time
     * rows and validates. The group is hidden when fewer than two types exist, leaving the only
     * type selected.
     */
    private void setUpDeliveryTypes(final View rootView) {
        if (!DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setVisibility(View.GONE);
        }
        orderAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 0);
                    // Switching to ids 0 or 1 clears the courier-cash payment (5) to -1 and
                    // redraws the payment row; the id 2 listener keeps it.
                    if (PaymentTypesData.getPayment(mContext) == 5) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(0));
                    // Brand-specific: hides the comment and time rows while id 0 is checked and
                    // shows them again when it is unchecked; only this listener reacts to being
                    // unchecked.
                    if ("brandalpha".contains("branddelta")) {
                        commentLayout.setVisibility(View.GONE);
                        clockLayout.setVisibility(View.GONE);
                    }

                } else {
                    if ("brandalpha".contains("branddelta")) {
                        commentLayout.setVisibility(View.VISIBLE);
                        clockLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        inCafeAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 1);
                    if (PaymentTypesData.getPayment(mContext) == 5) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(1));
                }
            }
        });
        deliveryAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 2);
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(2));
                }

            }
        });
        int deliveryId = UserData.getDeliveryId(mContext);

        /* falls back to the default delivery type when the stored one is unavailable or unset */
        if ((!DeliveryType.containsId(deliveryId, deliveryTypes) && !deliveryTypes.isEmpty() && !"brandalpha".contains("brandepsilon")) || deliveryId == -1) {
            // The first type flagged as default wins and is stored at once. If no type is flagged,
            // the first type's id, when there is one, is used, and it is stored only when the
            // switch below checks its button.
            List<DeliveryType> types = CompanyData.getDeliveryTypes(mContext);
            boolean isFound = false;
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).isDefaultChoice()) {
                    deliveryId = types.get(i).getId();
                    UserData.setDeliveryId(mContext, deliveryId);
                    isFound = true;
                    break;
                }
            }
            if (!isFound && !types.isEmpty()) {
                deliveryId = types.get(0).getId();
            }
        }
        // Example: stored id 1 while the company offers ids 0 and 2 with none flagged default: the
        // fallback picks 0, case 0 checks its button, and that button's listener stores 0. Any
        // other id reaches the default branch.
        switch (deliveryId) {
            case 0: {
                orderAheadRadioButton.setChecked(true);
                break;
            }
            case 1: {
                inCafeAheadRadioButton.setChecked(true);
                break;
            }
            case 2: {
                deliveryAheadRadioButton.setChecked(true);
                break;
            }
            // Brand-specific guard; for other brands checkRadioButton picks the first available of
            // 0, 2 and 1.
            default: {
                if (!"brandalpha".contains("brandepsilon")) {
                    checkRadioButton();
                }
                break;
            }
        }
        if (deliveryTypes.size() < 2) {
            deliveryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the screen from stored state in a fixed order. The order list comes first so
     * orderAdapter exists before setUpVenue may call notifyDataSetChanged. Several steps call
     * requestValidate, and each call cancels the previous validation, so only the last request's
     * response is applied.
     */
    private void updateStateOfButtons(View rootView) {
        setUpOrderList();
        setUpSum();
        setUpVenue(rootView);
        setUpSpinnerChooseTimeNewLogic(rootView);
        setUpProfile();
        setUpComment(rootView);
        setUpLicence(rootView);
        setUpPayment(rootView);
        setUpDeliveryTypes(rootView);
        updateOrderButtonState(rootView);
    }

    /**
     * Creates the card binding manager with endpoints from Constants and installs its listener.
     * After a successful bind, card payment (1) is selected with the newest card as last card, and
     * when payImmediately was set by a tap on the order button with no payment chosen, the order
     * is submitted at once.
     */
    private void setUpPayment() {
        manager = PaymentManager.getInstanсe(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS, Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", getActivity(), PrettyBaseRequest.NAMESPACE_AGENT);
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                Helper.logDebug("Order", "onBindSuccess");
                PaymentTypesData.setPayment(mContext, 1);
                List<Card> cards = PaymentManager.getCards(mContext);
                // The newly bound card is taken to be the last entry of the stored card list.
                PaymentTypesData.setLastCard(mContext, cards.get(cards.size() - 1).getPan());
                if (PaymentTypesData.getPayImmediately(mContext)) {
                    checkOrderAndSendIfOk();
                }
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_success", card.getCardType().toString());
                Toast.makeText(mContext, getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();
                setUpPayment(paymentLayout);
            }

            @Override
            public void onBindError(String text) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", text);
                Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
            }

            // Timeout and network errors get dedicated toasts; any other Volley error gets the
            // generic bind error text.
            @Override
            public void onBindNetworkError(VolleyError volleyError) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", volleyError.getMessage() + "");
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String text) {
                Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates a new OrderAdapter over the order's three lists (items, gifts, order gifts) on every
     * call instead of updating the old one, passing this fragment as its update callback. The
     * layout manager refuses vertical scrolling, so the list scrolls only with its parent. The
     * plus button opens the menu to add items.
     */
    private void setUpOrderList() {
        if (currentOrder != null) {
            Helper.logDebug("Gifts", "Gifts: " + currentOrder.getGifts().toString());
        }
        if (currentOrder == null) {
            // Without an order the adapter gets null lists; checkOrderAndHideIfNecessary below
            // then hides the list.
            orderAdapter = new OrderAdapter(mContext, null, null, null, priceLayout, this);
            Helper.logError("count of adapter: " + "null");
        } else {
            orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(), currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, this);
            Helper.logError("count of adapter: " + currentOrder.getItems().size());
        }
        ordersListView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ordersListView.setHasFixedSize(true);
        ordersListView.setAdapter(orderAdapter);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "plus_click", "");
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.putExtra("CATEGORY_ARG", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

            }
        });
        checkOrderAndHideIfNecessary();
    }

    /**
     * The list is hidden only when there is no order object; an order with empty lists still shows
     * it.
     */
    private void checkOrderAndHideIfNecessary() {
        if (currentOrder == null) {
            ordersListView.setVisibility(View.GONE);
        } else {
            ordersListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the locally computed full price for the stored shop, or zero without an order;
     * successResponse later replaces it or strikes it through next to the validated price.
     */
    private void setUpSum() {
        if (currentOrder != null) {
            double sum = currentOrder.getFullPrice(UserData.getShopId(mContext));
            sumLabel.setText(Helper.getFormattedPrice(sum, mContext));
        } else {
            sumLabel.setText(Helper.getFormattedPrice(0., mContext));
        }
    }

    /**
     * Fills the venue row and ends by requesting validation, since venue and address both affect
     * price and availability. For delivery id 2 it shows the stored street under the address hint;
     * otherwise the stored venue title under the place hint.
     */
    private void setUpVenue(View rootView) {
        Helper.logDebug("VenueChoice", UserData.getVenueTitle(mContext));
        Helper.logDebug("VenueChoice", "Shop id: " + UserData.getShopId(mContext));
        for (int i = 0; i < LoadedData.getVenues(mContext).size(); i++) {
            Helper.logDebug("VenueChoice", "Venue: " + LoadedData.getVenues(mContext).get(i).getId());
        }

        // `first` is static, so this check runs once per process, not once per screen. If more
        // than one venue has a known distance below 0.1, the stored shop is cleared unless the
        // company requires picking a venue at startup, so the user must choose one. A distance of
        // 0 is unknown (no location yet), as in VenuesAdapter.
        if (!first) {
            first = true;
            int countDistance = 0;
            for (Venue v : venueList) {
                if (v.distance > 0 && v.distance < 0.1) {
                    countDistance++;
                }
            }
            if (countDistance > 1) {
                if (!CompanyData.getPickUpVenueAtStartup(mContext)) {
                    UserData.setShopId(mContext, "");
                    UserData.setVenueTitle(mContext, "");
                    orderAdapter.notifyDataSetChanged();
                }
            } else {
                if (!venueList.isEmpty()) {
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }
        Street street = UserData.getDeliveryStreet(mContext);

        if (UserData.getDeliveryId(mContext) == 2) {
            venueTitle.setHint(getString(R.string.inputAddress));
            if (street != null) {
                venueTitle.setText(street.toString());
                // Only streets with both street and house text filled are added to the saved
                // addresses, on each refresh of this row.
                if (!street.address.getStreet().isEmpty() && !street.address.getHome().isEmpty()) {
                    UserData.addUserAddress(mContext, street);
                }
            } else {
                venueTitle.setText("");
            }
        } else {
            venueTitle.setHint(getString(R.string.inputPlace));
            venueTitle.setText(UserData.getVenueTitle(mContext));
        }
        requestValidate(rootView);
    }

    /**
     * Re-reads the shared order, which other screens such as the menu may have changed, then
     * rebuilds every row. The licence checkbox is set to the inverse of the stored policy flag: a
     * true flag means acceptance is still required. A geo_push extra is removed from the intent
     * after it is reported, so it is reported once.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentOrder = StaticData.getInstance().getOrder();
        checkBox.setChecked(!UserData.getConfidencePolicyFlag(mContext));
        updateStateOfButtons(rootView);
        updateGiftsBalanceTextView();
        if (getActivity().getIntent().getBooleanExtra("geo_push", false)) {
            getActivity().getIntent().removeExtra("geo_push");
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.geoPushScreen, "geo_push_opened", LoganSquare.serialize(currentOrder));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mContext instanceof OrderActivity) {
            ((OrderActivity) mContext).setTitle("Ваш заказ");
        }
    }

    /**
     * Builds the time control for the current delivery type by its mode: 0 shows a slot spinner, 1
     * and 2 a clickable text opening a date-time picker, 3 a slot spinner whose first entry is a
     * placeholder (id -1) that opens a date picker. Both controls start hidden and cleared, so a
     * type missing from deliveryTypes leaves neither visible. Stored timestamps are in seconds and
     * are multiplied by 1000 for Date.
     */
    private void setUpSpinnerChooseTimeNewLogic(final View rootView) {
        spinner.setVisibility(View.INVISIBLE);
        delivery.setVisibility(View.INVISIBLE);
        delivery.setText("");
        final DeliveryType deliveryType = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes);
        if (deliveryType == null) {
            return;
        }
        if ("brandalpha".contains("branddelta")) {
            deliveryType.getId();
        }
        switch (deliveryType.getMode()) {
            case 0: {
                spinner.setVisibility(View.VISIBLE);
                // Mode 0: choosing a slot stores its id and sets the timestamp to -1, so the slot
                // alone defines the time.
                final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                final ArrayAdapter<Slot> adapter = new ArrayAdapter<>(mContext,
                        R.layout.time_chooser_order, slots);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        Slot slot = slots.get(position);
                        UserData.setTimestamp(mContext, UserData.getDeliveryId(mContext), -1);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), slot.getId());
                        requestValidate(rootView);
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");

                    }

                });
                // Restores the stored slot by id; positions match because the adapter wraps the
                // same list. If several slots share the id, the last one wins.
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).getId() == slotId) {
                        spinner.setSelection(i);
                    }
                }
                break;
            }

            // Modes 1 and 2: a timestamp of 0 means none chosen and leaves the text empty.
            // Otherwise it shows "dd MMM, HH:mm" when the type has no slots, or the date followed
            // by the stored slot's name when it has slots.
            case 1:
            case 2: {
                delivery.setVisibility(View.VISIBLE);
                long time = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                if (time != 0) {
                    if (deliveryType.getSlots().size() == 0) {
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
                        Date date = new Date(time * 1000);
                        delivery.setText(dateFormat.format(date));
                        Helper.logDebug("ChangePicker", "TimePicker hi");
                    } else {
                        String pattern = "dd MMM, ";
                        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                        Date date = new Date(time * 1000);
                        long dSlot = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                        List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes)
                                .getSlots();
                        Slot s = null;
                        for (int i = 0; i < slots.size(); i++) {
                            if (slots.get(i).getId() == dSlot) {
                                s = slots.get(i);
                            }
                        }
                        if (s != null) {
                            // When the stored slot id is not among the type's slots, the text
                            // stays empty.
                            delivery.setText(dateFormat.format(date) + s.getName());
                        }

                    }
                }
                delivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Brand-specific: the listed brands get DateSlotPicker, others
                        // DateTimeCustomPicker; both receive this fragment and the delivery type,
                        // and this fragment's timeSet is the TimeSetCallback they can report to.
                        if ("brandalpha".equalsIgnoreCase("brandzeta") ||
                                "brandalpha".equalsIgnoreCase("brandeta") ||
                                "brandalpha".equalsIgnoreCase("brandtheta") ||
                                "brandalpha".equalsIgnoreCase("brandiota") ||
                                "brandalpha".equalsIgnoreCase("brandkappa")) {

                            new DateSlotPicker(OrderFragment.this, deliveryType).show(getFragmentManager(), "datePicker");
                        } else {
                            new DateTimeCustomPicker(OrderFragment.this, deliveryType).show(getFragmentManager(), "datePicker");
                        }
                    }
                });
                break;
            }
            // Mode 3: a placeholder slot with id -1 and the "choose time" name is put at index 0;
            // the haveChooseSlot check keeps repeated calls from adding a second one to the same
            // list.
            case 3: {
                spinner.setVisibility(View.VISIBLE);
                final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                boolean haveChooseSlot = false;
                for (int i = 0; i < slots.size(); i++) {
                    Slot slot = slots.get(i);
                    if (slot.getId() == -1) {
                        haveChooseSlot = true;
                    }
                }
                if (!haveChooseSlot) {
                    slots.add(0, new Slot(-1, 0, getString(R.string.choose_time), false));
                }
                slotArrayAdapter = new ArrayAdapter<>(mContext,
                        R.layout.time_chooser_order, slots);
                slotArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(slotArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        // Stores the chosen slot id. Only a user selection of the placeholder
                        // opens DatePickerDialogFragment; the flag is then set so later selections
                        // count as the user's.
                        Slot slot = slots.get(position);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), slot.getId());
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                        if (slot.getId() == -1 && userSelectPickerValue) {
                            DatePickerDialogFragment dialog = new DatePickerDialogFragment();
                            dialog.show(getFragmentManager(), "datePicker");
                        }
                        userSelectPickerValue = true;
                        requestValidate(rootView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                    }
                });
                // Restores the selection. A stored real slot is reselected. With slot id -1 and no
                // timestamp, the default-flagged slot is chosen, else position 1, the first real
                // slot; example: placeholder, A, B with none default selects A. With a timestamp,
                // the placeholder is renamed to that time and selected.
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                if (slotId != -1) {
                    for (int i = 0; i < slots.size(); i++) {
                        if (slots.get(i).getId() == slotId) {
                            userSelectPickerValue = false;
                            spinner.setSelection(i);
                            break;
                        }
                    }
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    long time = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                    if (time == 0) {
                        boolean defaultSlotSelected = false;
                        for (int i = 0; i < slots.size(); i++) {
                            if (slots.get(i).isDef()) {
                                userSelectPickerValue = false;
                                spinner.setSelection(i);
                                defaultSlotSelected = true;
                                break;
                            }
                        }
                        if (!defaultSlotSelected && slots.size() > 1) {
                            userSelectPickerValue = false;
                            spinner.setSelection(1);
                        }
                    } else {
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
                        Date date = new Date(time * 1000);
                        slotArrayAdapter.getItem(0).setName(dateFormat.format(date));
                        slotArrayAdapter.notifyDataSetChanged();
                        userSelectPickerValue = false;
                        spinner.setSelection(0);
                    }
                }
                // Cleared after the programmatic selections; the spinner reports them after this
                // method returns, so that callback sees false and only re-enables the flag.
                userSelectPickerValue = false;
                break;
            }
        }
    }

    /**
     * Callback from the time pickers. A time of -1 means a slot was chosen, and the text is
     * rebuilt from the stored timestamp in seconds plus the slot name. Any other time is in
     * milliseconds and goes to the delivery text for modes other than 3, or becomes the name of
     * the mode 3 placeholder. asap replaces the text with a fixed phrase, and validation always
     * follows.
     */
    @Override
    public void timeSet(long time, boolean asap) {
        if (delivery != null) {
            if (time != -1) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
                Date date = new Date(time);
                if (DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getMode() != 3) {
                    delivery.setText(dateFormat.format(date));
                } else {
                    slotArrayAdapter.getItem(0).setName(dateFormat.format(date));
                    slotArrayAdapter.notifyDataSetChanged();
                }
            } else {
                long dTime = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                String pattern = "dd MMM, ";
                final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                Date date = new Date(dTime * 1000);
                long dSlot = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                Slot s = null;
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).getId() == dSlot) {
                        Helper.logDebug("brandzeta", "Slot found, text is: " + slots.get(i).getName());
                        Helper.logDebug("brandzeta", "Time is " + dateFormat.getCalendar().toString());
                        s = slots.get(i);
                    }
                }
                if (s != null) {
                    delivery.setText(dateFormat.format(date) + s.getName());
                }
            }
        }
        if (asap) {
            delivery.setText("На ближайшее время");
        }
        requestValidate(rootView);
    }

    /**
     * Shows the name as text only when the stored phone contains a digit and is not the bare "+7"
     * string; otherwise the name becomes a hint so the row looks unfinished. With no name the
     * generic R.string.yourData hint is shown.
     */
    private void setUpProfile() {
        String name = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext);
        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);
        if (TextUtils.isEmpty(name)) {
            userTitle.setHint(getString(R.string.yourData));
        } else if (TextUtils.isEmpty(phone) || !phone.matches(".*[0-9].*") || phone.equals("+7")) {
            userTitle.setText("");
            userTitle.setHint(name);
        } else {
            userTitle.setText(name);
        }
    }

    /**
     * A comment equal to R.string.empty shows a placeholder label instead: allergy text for one
     * brand, comment text for the others.
     */
    private void setUpComment(View rootView) {
        String comment = UserData.getComment(mContext);
        if (comment.equals(getString(R.string.empty))) {
            commentTextView.setText(getString("brandalpha".contains("brandepsilon") ? R.string.allergy : R.string.comment));
        } else {
            commentTextView.setText(comment);
        }
    }

    /**
     * Active only while the policy flag is set: the row opens the agreement, whose result ticks or
     * clears the checkbox in onActivityResult, and toggling the checkbox stores its inverse in the
     * flag and refreshes the button. Once the box is ticked the flag is false, so the next rebuild
     * hides the licence row.
     */
    private void setUpLicence(final View rootView) {
        if (UserData.getConfidencePolicyFlag(mContext)) {
            licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LicenceAgreementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, LICENCE_ACTIVITY_CODE);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "confidence_show", "");
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "decline_policy", "");
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "accept_policy", "");
                    }
                    UserData.setConfidencePolicyFlag(mContext, !isChecked);
                    updateOrderButtonState(rootView);
                }
            });
        } else {
            licence.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the payment row from the stored payment id: 0 cash, 1 the stored last card, 4
     * PayPal, 5 courier cash. Matched ids return early, so validation is requested only when none
     * matches, which includes id 1 without a matching stored card and -1.
     */
    private void setUpPayment(View rootView) {
        // Extra field visibility depends on the payment, so it is re-evaluated whenever this row
        // is redrawn.
        applyExtraOrderFieldRestrictions();
        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);
        paymentImage.setImageResource(R.drawable.ic_wallet_black_24dp);
        paymentTitle.setHint(getString(R.string.payment_unselected));
        paymentTitle.setText("");
        int payment = PaymentTypesData.getPayment(mContext);
        if (payment == 0) {
            paymentImage.setImageResource(R.drawable.ic_cash_black_24dp);
            paymentTitle.setText(getString(R.string.cash_type));
            return;
        }
        if (payment == 1) {
            String card = PaymentTypesData.getLastCard(mContext);
            List<Card> cards = PaymentManager.getCards(mContext);
            for (int k = 0; k < cards.size(); k++) {
                if (cards.get(k).getPan().equals(card)) {
                    // Shows the card type and the last four characters of the pan; a card of type
                    // T ending in 1234 appears as "T ...1234".
                    String cardTitle = cards.get(k).getCardType() + " ..." + card.substring(card.length() - 4, card.length());
                    paymentImage.setImageResource(R.drawable.ic_credit_card_black_24dp);
                    paymentTitle.setText(cardTitle);
                    return;
                }
            }
        }
        if (payment == 4) {
            paymentImage.setImageResource(R.drawable.paypal);
            paymentTitle.setText(getString(R.string.paypal));
            return;
        }
        if (payment == 5) {
            paymentImage.setImageResource(R.drawable.ic_run_black_24dp);
            paymentTitle.setText(getString(R.string.cash_courier_type));
            return;
        }

        requestValidate(rootView);
    }

    /**
     * With no items, gifts or order gifts the button is disabled and R.string.choose_smth is
     * toasted. With any content the button is enabled; a missing name, phone, address, time or
     * licence acceptance is reported only when it is tapped, by checkOrderAndSendIfOk. One brand
     * also recolours the button with the company action colour.
     */
    private void updateOrderButtonState(View view) {
        Street street = UserData.getDeliveryStreet(mContext);
        if (currentOrder != null && (!currentOrder.getItems().isEmpty()
                || (currentOrder.getGifts() != null && !currentOrder.getGifts().isEmpty())
                || (currentOrder.getOrderGifts() != null && !currentOrder.getOrderGifts().isEmpty()))) {
            if ((PaymentTypesData.getPayment(mContext) < 0 && PaymentManager.getCards(mContext) != null && PaymentManager.getCards(mContext).size() > 0
                    || (TextUtils.isEmpty(UserData.getUserName(mContext)))
                    || ((UserData.getDeliveryId(mContext) == 2 && (street == null || TextUtils.isEmpty(street.toString()) || UserData.getTimestamp(mContext, 2) == 0)))
                    || TextUtils.isEmpty(UserData.getUserPhone(mContext))) || (!checkBox.isChecked() && UserData.getConfidencePolicyFlag(mContext))) {
                orderButton.setEnabled(true);

            } else {
                orderButton.setEnabled(true);
                if ("brandalpha".equalsIgnoreCase("demo")) {
                    int color = Color.parseColor(CompanyData.getActionColor(mContext));
                    orderButton.setBackgroundColor(color);
                }

            }
        } else {
            orderButton.setEnabled(false);
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.choose_smth));
                Helper.toast(mContext, getString(R.string.choose_smth));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wires the rows: the shop row opens the venue list for pickup types and the address chooser
     * for delivery id 2; comment, payment and user rows open their dialogs; the order button goes
     * through SMS confirmation first when module 21 is present, otherwise it submits directly.
     */
    private void setUpOnClickListeners(final View rootView) {

        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getDeliveryId(mContext) != 2) {
                    dialogChooseShop(rootView);
                } else if (deliveryAheadRadioButton.isChecked()) {
                    dialogAddress();
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_click", "");
                dialogComment(rootView);
            }
        });

        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_click", "");
                dialogPayment(rootView);
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "user_info_click", "");
                // One brand replaces the screen with a separate profile fragment on the back stack
                // instead of the user dialog.
                if ("brandalpha".equalsIgnoreCase("brandlambda")) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, new IikoUserProfileFragment());
                    transaction.addToBackStack("profile");
                    transaction.commit();
                } else {
                    dialogUser(rootView);
                }

            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
                    Map<String, Object> tags = new HashMap<String,Object>();
                    AppsFlyerLib.getInstance().trackEvent(getContext(), "order_button_click", tags);
                }

                if (ModulesData.hasModule(mContext, 21)) {
                    confirmNumberUponOrder();
                } else {
                    checkOrderAndSendIfOk();
                }
            }
        });
    }

    /**
     * Builds the PayPal configuration from string resources and Constants and starts PayPalService
     * with it; onDestroy stops the service.
     */
    private void setUpPayPal() {
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);
    }

    /**
     * Cancels requests tagged with this fragment and stops the PayPal service; stopService has no
     * effect when the service is not running.
     */
    @Override
    public void onDestroy() {
        queue.cancelAll(this);
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        super.onDestroy();
    }

    /**
     * Final gate before posting. It clears payImmediately, then checks in order: order content,
     * name and phone, a phone with at least two digits, address and time for delivery id 2, and
     * licence acceptance; each failure toasts and sends an order_submit event. With no payment
     * (-1) it starts PayPal or card binding when enabled and sets payImmediately, so a successful
     * bind calls this method again; otherwise it shows a blocking dialog and queues
     * OrderPostRequest.
     */
    private void checkOrderAndSendIfOk() {
        PaymentTypesData.setPayImmediately(mContext, false);

        if (currentOrder != null && ((!currentOrder.getItems().isEmpty()) || (!currentOrder.getGifts().isEmpty()) || (!currentOrder.getOrderGifts().isEmpty()))) {
            String name = UserData.getUserName(mContext);
            String phone = UserData.getUserPhone(mContext);
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
                Helper.toast(mContext, getString(R.string.needNameAndPhone));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needNameAndPhone));
            } else if (TextUtils.isEmpty(name)) {
                Helper.toast(mContext, getString(R.string.needName));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needName));
            } else if (!TextUtils.isEmpty(phone) && phone.replaceAll("\\D+", "").matches(".*[0-9]{2,}+.*")) {
                if (UserData.getDeliveryId(mContext) == 2) {
                    Street street = UserData.getDeliveryStreet(mContext);
                    if (street == null || TextUtils.isEmpty(street.toString())) {
                        Helper.toast(mContext, getString(R.string.addressNotInput));
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.addressNotInput));
                        return;
                    }
                    if (UserData.getTimestamp(mContext, 2) == 0) {
                        Helper.toast(mContext, getString(R.string.timestampNotInput));
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.timestampNotInput));
                        return;
                    }
                }

                if (UserData.getConfidencePolicyFlag(mContext) && !checkBox.isChecked()) {
                    Helper.toast(mContext, getString(R.string.licenceFailed));
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.licenceFailed));
                    licence.setVisibility(View.VISIBLE);
                } else {
                    int payment = PaymentTypesData.getPayment(mContext);
                    // PayPal consent takes priority over card binding when both are enabled.
                    if (PaymentTypesData.getPayPalFlag(mContext) && payment == -1) {
                        PaymentTypesData.setPayImmediately(mContext, true);
                        Intent intent = new Intent(mContext, PayPalFuturePaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                        getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_paypal_submit", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else if (PaymentTypesData.getCardFlag(mContext) && payment == -1) {
                        PaymentTypesData.setPayImmediately(mContext, true);
                        manager.bindCard(UserData.getClientID(mContext));
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_pressed", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else if (payment == -1) {
                        Helper.toast(mContext, getString(R.string.paymentNotInput));
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else {
                        // Not cancelable, so it stays until errorResponse or successResponse
                        // dismisses it.
                        progressDialog = new ProgressDialog(mContext);
                        progressDialog.setMessage(getString(R.string.sending_order));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Current coordinates are attached as "latitude,longitude".
                        currentOrder.setCoordinates(UserData.getCurrentLatitude(mContext) + "," + UserData.getCurrentLongitude(mContext));
                        Helper.logError("walletvalue: " + maxWalletPayment);
                        Helper.logError("switcher: " + switcher.isChecked());
                        // The wallet amount is sent only while the bonus switch is on; otherwise 0
                        // is sent.
                        if (switcher.isChecked()) {
                            queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext), PaymentTypesData.getPayment(mContext),
                                    UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext),
                                    maxWalletPayment, extraOrderFieldModuleData, modulesData));
                        } else {
                            OrderPostRequest request = new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext), PaymentTypesData.getPayment(mContext),
                                    UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext),
                                    0, extraOrderFieldModuleData, modulesData);
                            queue.add(request);
                        }
                        startTimePostOrder = System.currentTimeMillis();
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", "true");
                    }
                }
            } else {
                Helper.toast(mContext, getString(R.string.needPhone));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needPhone));
            }
        } else {
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.choose_smth));
            Helper.toast(mContext, getString(R.string.choose_smth));
        }
    }

    /**
     * Edits the stored comment in an AlertDialog. Only OK saves it and refreshes the row; cancel
     * and back only report analytics. Changing the comment does not re-validate.
     */
    private void dialogComment(final View rootView) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_show", "");
        View view = getActivity().getLayoutInflater().inflate(R.layout.comment, null);
        final EditText editText = (EditText) view.findViewById(R.id.editTextComment);
        final String comment = UserData.getComment(mContext);
        editText.setText(comment);
        editText.setSelection(comment.length());
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_closed", "" + editText.getText().toString());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelOrderButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_canceled", "" + editText.getText().toString());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String comment = editText.getText().toString();
                UserData.setComment(mContext, comment);
                setUpComment(rootView);
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_ok", "" + comment);
            }
        });
        dialog.show();
        // Dialog buttons exist only after show(), so they are coloured afterwards.
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_POSITIVE), false);
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), false);
        editText.requestFocus();
    }

    /**
     * Lists the static venueList; picking one stores its id and title and re-runs setUpVenue,
     * which validates. With more than one venue a map button opens AllVenuesActivity, whose result
     * onActivityResult handles the same way.
     */
    private void dialogChooseShop(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_click", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_show", "");
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview_choose_shop_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new VenuesAdapter(mContext, venueList, true));


        final AlertDialog alertDialog;
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_closed", "");
            }
        });

        if (venueList.size() > 1) {
            builder.setPositiveButton(getString(R.string.map), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getActivity(), AllVenuesActivity.class);
                    intent.putExtra("show_button", true);
                    startActivityForResult(intent, ACTIVITY_ALL_VENUES_CODE);
                }
            });
        }

        builder.setCancelable(true);
        builder.setView(view);

        // show() returns the dialog so the item listener, installed afterwards, can dismiss it.
        alertDialog = builder.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int pos, long id) {
                UserData.setShopId(mContext, venueList.get(pos).getId());
                UserData.setVenueTitle(mContext, venueList.get(pos).getTitle());
                ordersListView.invalidate();
                setUpVenue(rootView);
                alertDialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(pos).getId());
            }

        });
    }

    /**
     * Shows UserInfoDialogFragment, removing an earlier instance with the same tag, with this
     * fragment as callback. A phone confirmation request leads to an ask dialog,
     * PhoneVerificationRequest and then CheckSMSDialogFragment; a correct code marks the phone
     * confirmed and re-validates, while a wrong code or "try again" sends a new SMS to the stored
     * phone.
     */
    private void dialogUser(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "profile_click", "");
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final UserInfoDialogFragment userInfoDialogFragment = UserInfoDialogFragment.newInstance();
        userInfoDialogFragment.setCallback(this);
        userInfoDialogFragment.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String phone) {
                AskToConfirmDialogFragment askDialog = AskToConfirmDialogFragment.newInstance();
                askDialog.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String phone) {
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        queue.add(new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String response) {
                                        Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                        UserData.setPhoneConfirmed(mContext, true);
                                        requestValidate(rootView);
                                        checkSMSDialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onCodeError(String response) {
                                        Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                        checkSMSDialogFragment.dismiss();
                                        // Calls onSMSSend of the enclosing callback, which sends
                                        // another SMS and opens a new code dialog.
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }
                                });
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });
                askDialog.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });
        userInfoDialogFragment.show(ft, "UserInfoDialogFragment");
    }

    /**
     * Shows PaymentChooseDialogFragment with this fragment as both callback and target; it reports
     * back through requestValidateDialog, getPaymentManager and bindError.
     */
    private void dialogPayment(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_popup_show", "");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final PaymentChooseDialogFragment paymentDialogFragment = PaymentChooseDialogFragment.newInstance();
        paymentDialogFragment.setCallback(this);
        paymentDialogFragment.setTargetFragment(this, 0);
        paymentDialogFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    /**
     * Without saved addresses it opens DeliveryAddressActivity, or toasts when the company has no
     * delivery cities; with saved addresses it shows UserAddressDialogFragment, which reports the
     * choice through setUserAddress.
     */
    private void dialogAddress() {
        List<Street> streets = UserData.getUserAddresses(mContext);
        if (streets == null || streets.isEmpty()) {
            if (CompanyData.getDeliveryCities(mContext) == null || CompanyData.getDeliveryCities(mContext).size() < 1) {
                Toast.makeText(mContext, R.string.cities_not_set_admin, Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(mContext, DeliveryAddressActivity.class), ACTIVITY_DELIVERY_ADDRESS);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("UserAddressDialogFragment-tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            final UserAddressDialogFragment userAddressDialogFragment = UserAddressDialogFragment.newInstance();
            userAddressDialogFragment.setCallback(this);
            userAddressDialogFragment.setTargetFragment(this, 0);
            userAddressDialogFragment.show(ft, "UserAddressDialogFragment-tag");
        }
    }

    /**
     * Core repricing step. It cancels any pending validation, disables the order button until a
     * response, re-applies field visibility, resets prices, creates an empty shared order if none
     * exists and, unless delivery id is -1, queues ValidateOrderNewRequest with the order,
     * delivery, payment, address, shop, slot, timestamp and all module values. Responses go to
     * successResponse(Validation), errors to errorHideProgressBar.
     */
    private void requestValidate(View rootView) {
        // A cancelled Volley request delivers neither its response nor its error, so only the
        // latest validation updates the screen.
        queue.cancelAll("validation");
        orderButton.setEnabled(false);
        applyExtraOrderFieldRestrictions();
        preValidate(rootView);
        if (currentOrder == null) {
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<CurrentOrderItem>());
            currentOrder.setItems(new ArrayList<CurrentOrderItem>());
            currentOrder.setOrderGifts(new ArrayList<CurrentOrderItem>());
            StaticData.getInstance().setOrder(currentOrder);
        }
        progressBar.setVisibility(View.VISIBLE);
        // With delivery id -1 no request is queued.
        if (!(UserData.getDeliveryId(mContext) == -1)) {
            OrderData.setUnavailableIds(mContext, new ArrayList<String>());
            ValidateOrderNewRequest request = new ValidateOrderNewRequest(UserData.getClientID(mContext), currentOrder, CompanyData.getDeliveryTypes(mContext), UserData.getDeliveryId(mContext), PaymentTypesData.getPayment(mContext),
                    UserData.getDeliveryStreet(mContext), UserData.getShopId(mContext), UserData.getSlot(UserData.getDeliveryId(mContext), mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), LoadedData.getAdditionalFields(getActivity()), extraOrderFieldModuleData, modulesData,getActivity(), new Response.Listener<Validation>() {
                @Override
                public void onResponse(Validation response) {
                    Helper.logError("response: " + response.toString());
                    successResponse(response);
                    AnalyticsTracker.sendTime(mContext, R.string.orderScreen, (System.currentTimeMillis() - startTime), "price_loaded", UserData.getClientID(mContext));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error keeps the button disabled; only a valid validation re-enables it
                    // through updateOrderButtonState.
                    orderButton.setEnabled(false);
                    error.printStackTrace();
                    errorHideProgressBar(error);
                }
            });

            request.setTag("validation");
            queue.add(request);
            // Set right after queuing; the price_loaded timing in onResponse measures from this
            // moment.
            startTime = System.currentTimeMillis();

        }
    }

    /**
     * Returns the price display to its unvalidated state: clears the strike-through by copying
     * priceAfter's paint flags, restores the sum colour, shows the full price, clears the discount
     * text, validation, wallet maximum and unavailable ids, and hides the bonus row. The order
     * total is reset to the local full price and the current gifts balance is taken from the
     * order.
     */
    private void preValidate(View rootView) {
        sumLabel.setPaintFlags(priceAfter.getPaintFlags());
        if ("brandalpha".contains("brandmu")) {
            BaseAppCompatActivity.coloringText(mContext, sumLabel);
        } else {
            sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        setUpSum();
        priceAfter.setText("");
        validation = null;
        maxWalletPayment = 0;
        if (currentOrder != null) {
            currentOrder.setTotal(currentOrder.getFullPrice(UserData.getShopId(mContext)));
        }
        layoutBonus.setVisibility(View.GONE);
        OrderData.setUnavailableIds(mContext, new ArrayList<String>());
        if (currentOrder != null) {
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
        }

    }

    /**
     * Offers to swap an unavailable basket item for a substitute: shows the server's text and the
     * product image, and on Replace removes the first item with the given id, appends a new item
     * copied from the product for the current shop, saves the order and re-validates. The new item
     * goes to the end of the list, not the old position.
     */
    private void replaceProductDialog(final Product product, final String text, final String id) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_click", "" + id);
        final String shopId = UserData.getShopId(mContext);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.replace_dialog, null);

        TextView textView = (TextView) view.findViewById(R.id.descriptionTextView);
        textView.setText(text);

        if (!TextUtils.isEmpty(product.getPic())) {
            Glide.with(view.findViewById(R.id.productImageView).getContext()).load(product.getPic())
                    .centerCrop()
                    .bitmapTransform(new CropCircle(view.findViewById(R.id.productImageView).getContext()))
                    .into((ImageView) view.findViewById(R.id.productImageView));
        } else {
            view.findViewById(R.id.productImageView).setVisibility(View.GONE);
        }

        alertDialog.setCancelable(true);
        alertDialog.setView(view);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.replace), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_replace_click", "" + id);
                List<CurrentOrderItem> list = currentOrder.getItems();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getItemID().equals(id)) {

                        list.remove(i);
                        CurrentOrderItem newItem = new CurrentOrderItem();
                        newItem.copyFromProduct(product, shopId);
                        list.add(newItem);
                        currentOrder.setItems(list);
                        StaticData.getInstance().setOrder(currentOrder);
                        orderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                requestValidate(rootView);
                dialog.dismiss();
            }
        });


        alertDialog.show();
        BaseAppCompatActivity.coloringButtonText(mContext, alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), false);
    }

    /**
     * Searches the cached menu's top-level categories for a product id and returns null when it is
     * not found; subcategories are not searched.
     */
    private Product findProduct(String id) {
        List<Category> categories = LoadedData.getMenu(mContext).getMenu();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            for (int j = 0; j < categories.size(); j++) {
                List<Product> products = category.getItems();
                for (int k = 0; k < products.size(); k++) {
                    Product product = products.get(k);
                    if (product.getId().equals(id)) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Handles the venue map selection (an index into venueList, default 0), PayPal future-payment
     * consent and the licence result. The PayPal authorization code is sent with
     * PayPalBindRequest, whose outcome arrives in successResponse(boolean, JSONObject) or
     * errorResponse(boolean, VolleyError).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_ALL_VENUES_CODE && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("selected_venue", 0);
            UserData.setShopId(mContext, venueList.get(pos).getId());
            UserData.setVenueTitle(mContext, venueList.get(pos).getTitle());
            ordersListView.invalidate();
            setUpVenue(rootView);
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(pos).getId());
        }
        Helper.logError("requestCode", "request code: " + requestCode);
        if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    try {
                        String authorization_code = auth.getAuthorizationCode();
                        progressDialogPayPal = new ProgressDialog(mContext);
                        progressDialogPayPal.setMessage(getString(R.string.paypal_binding));
                        progressDialogPayPal.setCancelable(false);
                        progressDialogPayPal.show();
                        queue.add(new PayPalBindRequest(mContext, this, authorization_code));
                        // Validation is requested right away, before the bind result; the bind
                        // success path redraws the payment row itself.
                        requestValidate(rootView);
                    } catch (Exception e) {
                        Helper.logError("ex", "er " + e.getLocalizedMessage());
                        Helper.toast(mContext, getString(R.string.paypalUnknown));
                        progressDialogPayPal.dismiss();
                    }

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Helper.toast(mContext, getString(R.string.paypalCanceled));
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Helper.toast(mContext, getString(R.string.paypalUnknown));
            } else {
                Helper.logError("result", "result: " + resultCode);
            }
        }

        if (requestCode == LICENCE_ACTIVITY_CODE && checkBox != null) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    checkBox.setChecked(true);
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    checkBox.setChecked(false);
                }
            }
        }
        // Every request code is forwarded to the card manager and to super, including those
        // handled above.
        manager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order post failure. A timeout without a response toasts a connection error. Otherwise the
     * body is parsed as JSON and a "description" field is shown to the user; an unparsable body
     * falls through to the generic toast. Card orders, payment type 1, also get an
     * order_card_failed event.
     */
    @Override
    public void errorResponse(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
            if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == 1) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            }
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            Helper.toast(mContext, getString(R.string.internetFailed));
            return;
        }
        try {
            // A non-timeout error without networkResponse throws here; the catch sends it on to
            // the generic message below.
            JSONObject response = new JSONObject(new String(error.networkResponse.data));
            Helper.logError("" + response.toString());
            if (response.has("description")) {
                Helper.toast(mContext, response.optString("description"));
                if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == 1) {
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + response.optString("description"));
                }
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + response.optString("description"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == 1) {
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
        }
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
        Helper.toast(mContext, getString(R.string.internetFailed));
    }

    /**
     * Order post result. With an order_id it stores the last order, subscribes to order and venue
     * push topics when a push service is configured, refreshes the wallet balance, saves history,
     * clears gifts, gifts balance and every type's timestamp, then opens HistoryOrderActivity and
     * finishes this activity. A fresh empty order then replaces the shared one. Without order_id
     * it dismisses progress and toasts a failure.
     */
    @Override
    public void successResponse(JSONObject response) {
        if (response != null && response.has("order_id")) {
            // The total is read before the order is replaced, for the purchase revenue sent at the
            // end.
            double sum = currentOrder.getTotal();
            String order_id = response.optString("order_id");
            String message = response.optString("message", "");
            if (!message.isEmpty()) {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
            UserData.setLastOrder(mContext, order_id);
            int services = AppConfigData.getRemotePushService(mContext);
            if (services != 0) {
                if (order_id!=null){
                    // Topic names come from PushesData format strings with the order or venue id
                    // substituted.
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushOrder(mContext), order_id));
                }
                if (currentOrder!=null && currentOrder.getVenueID()!=null ) {
                    Helper.logDebug("PUSHES", String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
                }
            }
            currentOrder.setOrderID(order_id);
            WalletBalanceRequest request = new WalletBalanceRequest(mContext);
            queue.add(request);
            Helper.logDebug("Order", "success response order!");
            // History is built before gifts are cleared, because it reads the order's gift lists.
            OrderHistory history = addOrderHistoryToDatabase(response);
            ActivitiesCommunicationData.setChosenOrder(mContext, 0);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == 1) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_success", order_id + ", " + UserData.getClientID(mContext));
            }
            //Appsflyer
            Helper.logDebug("APPSFLYER", "The order id is " +currentOrder.getOrderID());
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_success", order_id + ", " + UserData.getClientID(mContext) + ", " + currentOrder.getPayment().getTypeID());
            currentOrder.setGifts(new ArrayList<CurrentOrderItem>());
            StaticData.getInstance().setOrder(currentOrder);
            GiftsData.setGiftsCurrentBalance(mContext, 0);
            List<DeliveryType> types = CompanyData.getDeliveryTypes(mContext);
            // Resets each type's timestamp to 0, the "not chosen" value checked for delivery id 2.
            for (int i = 0; i < types.size(); i++) {
                UserData.setTimestamp(mContext, types.get(i).getId(), 0);
            }
            setUpSpinnerChooseTimeNewLogic(rootView);

            // If building the history failed, only a success toast is shown and the user stays on
            // this screen.
            if (history == null) {
                Helper.toast(mContext, getString(R.string.order_send_success));
            } else {
                Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                intent.putExtra("notification", false);
                intent.putExtra("new_order", true);
                try {
                    intent.putExtra("order", LoganSquare.serialize(history));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The stored comment is cleared only on the history branch.
                UserData.setComment(mContext, "");
                intent.putExtra("show_share", response.optBoolean("show_share"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                getActivity().finish();
                AnalyticsTracker.sendTime(mContext, R.string.placeOrderScreen, (System.currentTimeMillis() - startTime), "order_placed", UserData.getClientID(mContext) + ", " + order_id + ", " + currentOrder.getPayment().getTypeID());
            }
            // The fresh order gets non-null lists so later isEmpty calls on each of them succeed.
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<CurrentOrderItem>());
            currentOrder.setItems(new ArrayList<CurrentOrderItem>());
            currentOrder.setOrderGifts(new ArrayList<CurrentOrderItem>());
            StaticData.getInstance().setOrder(currentOrder);
            if(!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("af_content_id", order_id);
                values.put("af_content_type", "orders???");
                values.put("af_currency", "RUB");
                values.put("af_revenue", sum);
                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", values);
                AnalyticsTracker.sendDimension(mContext, R.string.appsflyer, UserData.getClientID(mContext),
                        UserData.getUserPhone(mContext), UserData.getUserName(mContext),
                        UserData.getUserMail(mContext), UserData.getAppsflyerSource(mContext),
                        UserData.getAppsflyerCampaign(mContext));
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (currentOrder.getPayment().getTypeID() == 1) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", response=null");
            }
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", response=null");
            Helper.toast(mContext, getString(R.string.order_send_fail));
        }
    }

    /**
     * Builds an OrderHistory from the order and response and saves it. The total includes
     * delivery; "delivery_time" is parsed as yyyy-MM-dd HH:mm:ss and falls back to now. Group
     * modifiers are recorded with quantity 1, single modifiers with their counts. Any exception
     * returns null, which successResponse treats as having no history to open.
     */
    private OrderHistory addOrderHistoryToDatabase(JSONObject response) {
        try {
            OrderHistory history = new OrderHistory();
            history.setStatus(0);
            history.setTotal(currentOrder.getTotal() + currentOrder.getDelivery());
            history.setOrderID(currentOrder.getOrderID());
            history.setPaymentType(currentOrder.getPayment().getTypeID());
            history.setVenueID(currentOrder.getVenueID());
            Helper.logError("return request: " + response.toString());
            history.setNumber(response.optString("number"));
            int deliveryType = UserData.getDeliveryId(mContext);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            try {
                date = simpleDateFormat.parse(response.optString("delivery_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long time = date.getTime();
            history.setDeliveryTime(time);
            history.setDeliveryType(deliveryType);
            if (deliveryType == 2) {
                history.setAddress(UserData.getDeliveryStreet(mContext).toString());
            }
            Helper.logDebug("SOMETHING", currentOrder.getGifts().toString());
            List<CurrentOrderItem> items = new ArrayList<>();
            // Zeroes prices on the order's own gift items, and points and prices on order gifts,
            // before they are copied into history items.
            for (CurrentOrderItem c : currentOrder.getGifts()) {
                c.setPrice(0);
            }
            for (CurrentOrderItem c : currentOrder.getOrderGifts()) {
                c.setPoints(0);
                c.setPrice(0);
            }
            items.addAll(currentOrder.getItems());
            items.addAll(currentOrder.getGifts());
            items.addAll(currentOrder.getOrderGifts());
            Helper.logDebug("SOMETHING", "OrderGifts: " + currentOrder.getOrderGifts());
            List<OrderHistoryItem> historyItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CurrentOrderItem c = items.get(i);
                OrderHistoryItem historyItem = new OrderHistoryItem();
                historyItem.setId(c.getItemID());
                historyItem.setPoints(c.getPoints());
                historyItem.setPrice(c.getPrice());
                historyItem.setQuantity(c.getQuantity());
                historyItem.setTitle(c.getTitle());
                historyItem.setPic(c.getPic());
                List<OrderHistoryModifier> historyModifiers = new ArrayList<>();
                List<GroupModifier> modifiers = c.getGroupModifiers();
                if (modifiers != null) {
                    for (int j = 0; j < modifiers.size(); j++) {
                        OrderHistoryModifier headerModifier = new OrderHistoryModifier();
                        headerModifier.setId(modifiers.get(j).getId());
                        headerModifier.setQuantity(1);
                        historyModifiers.add(headerModifier);
                    }
                    historyItem.setGroupModifiers(historyModifiers);
                }
                historyModifiers = new ArrayList<>();
                List<SingleModifier> singleModifiers = c.getSingleModifiers();
                if (singleModifiers != null) {
                    for (int j = 0; j < singleModifiers.size(); j++) {
                        OrderHistoryModifier headerModifier = new OrderHistoryModifier();
                        headerModifier.setId(singleModifiers.get(j).getModifier_id());
                        headerModifier.setQuantity(singleModifiers.get(j).getCount());
                        historyModifiers.add(headerModifier);
                    }
                    historyItem.setSingleModifiers(historyModifiers);
                }
                historyItems.add(historyItem);
            }
            history.setItems(historyItems);
            OrdersHistoryDataBase.addOrderToHistoryDataBase(history, mContext);
            AnalyticsTracker.sendTransaction(mContext, currentOrder);
            return history;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies a validation response. Selectable gifts come first. When valid, the button is
     * re-enabled and promo texts joined. Items with errors are marked unavailable; the first item
     * with substitutes ends processing, either auto-replaced and re-validated or offered in a
     * replace dialog. Then errors and the delivery note join the message, prices and the wallet
     * switch update, order gifts are replaced and the list is rebuilt.
     */
    @Override
    public void successResponse(Validation validation) {
        try {
            Helper.logError("validation", "validation: " + LoganSquare.serialize(validation));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.validation = validation;
        setUpSelectableGifts(validation.getSelectableGifts());
        String shopId = UserData.getShopId(mContext);
        String errorString = "";
        if (validation.isValid()) {
            updateOrderButtonState(rootView);
            List<ValidatePromo> promos = validation.getPromos();
            for (int i = 0; i < promos.size(); i++) {
                ValidatePromo promo = promos.get(i);
                // Texts are separated by a blank line and the last ends with one newline; promos A
                // and B give "A\n\nB\n".
                if (i != promos.size() - 1) {
                    errorString += promo.getText() + "\n\n";
                } else {
                    errorString += promo.getText() + "\n";
                }
            }
            if (promos.size() > 0) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_ok", errorString);
            }
        }
        List<ValidateItem> items;
        ArrayList<String> ids = new ArrayList<>();
        items = validation.getItems();
        boolean replace = false;
        for (int i = 0; i < items.size(); i++) {
            ValidateItem item = items.get(i);
            if (item.getErrors().size() != 0) {
                ids.add(item.getId());
                replace = true;
            }
            List<Substitute> substitutes = item.getSubstitutes();
            // Only the first substitute of an item is used.
            if (substitutes != null && substitutes.size() != 0) {
                if (substitutes.size() > 0) {
                    Substitute substitute = substitutes.get(0);
                    if (substitute.isAutoReplace()) {
                        Product product = findProduct(substitute.getItemID());
                        List<CurrentOrderItem> list = currentOrder.getItems();
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getItemID().equals(item.getId())) {
                                list.remove(j);
                                CurrentOrderItem newItem = new CurrentOrderItem();
                                newItem.copyFromProduct(product, shopId);
                                list.add(newItem);
                                currentOrder.setItems(list);
                                StaticData.getInstance().setOrder(currentOrder);
                                orderAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_autoreplace", "" + substitute.getItemID());
                        // Returns before the rest of this response is applied; the new validation
                        // redoes those steps.
                        requestValidate(rootView);
                        return;

                    } else {
                        // Returns early as well; the rest of this response is not applied.
                        replaceProductDialog(findProduct(substitute.getItemID()), substitute.getDescription(), item.getId());
                        return;
                    }
                }
            }

        }
        OrderData.setUnavailableIds(mContext, ids);
        if (replace && orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }

        // Errors are joined like promos, and each one disables the order button and sends the
        // accumulated text.
        for (int i = 0; i < validation.getErrors().size(); i++) {
            if (i != validation.getErrors().size() - 1) {
                errorString += validation.getErrors().get(i) + "\n\n";
            } else {
                errorString += validation.getErrors().get(i) + "\n";
            }
            if (validation.getErrors().size() > 0) {
                orderButton.setEnabled(false);
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_no", errorString);
            }
        }
        Log.e("test", "text: " + errorString);
        // The delivery note is added only when the basket has regular items, separated from
        // earlier text by a blank line.
        if (!TextUtils.isEmpty(validation.getDeliveryString()) && !(currentOrder.getItems().isEmpty())) {
            if (TextUtils.isEmpty(errorString)) {
                errorString += validation.getDeliveryString() + "\n";
            } else {
                errorString += "\n" + validation.getDeliveryString() + "\n";
            }
        }
        if (promoTextView != null) {
            promoTextView.setText(errorString);

        }
        StaticData.getInstance().setOrder(currentOrder);
        // validation is kept only when there is message text to show.
        if (TextUtils.isEmpty(errorString)) {
            this.validation = null;
        }
        GiftsData.setGiftsBalance(mContext, validation.getFullPoints());

        // Stops when the fragment is detached, since the steps below use the activity and views.
        if (getActivity() == null) {
            return;
        }
        updateGiftsBalanceTextView();
        currentOrder.setDelivery(validation.getDeliverySum());
        maxWalletPayment = validation.getMaxWalletPayment();
        double sum = validation.getSum();
        double deliverySum = validation.getDeliverySum();
        // Example: sum 500, delivery 100 and wallet maximum 50 give 550 with the switch on and 600
        // with it off.
        double modifiedSum = sum + deliverySum - (switcher.isChecked() ? maxWalletPayment : 0.0D);
        Helper.logDebug("SwitcherBug", "Total sum from validation: " + sum);
        Helper.logDebug("SwitcherBug", "Delivery sum: " + deliverySum);
        Helper.logDebug("SwitcherBug", "Max wallet payment: " + maxWalletPayment);
        double fullPrice = currentOrder.getFullPrice(UserData.getShopId(mContext));
        // The validated sum becomes the order total and the prices are shown only when regular
        // items exist.
        if (!currentOrder.getItems().isEmpty()) {
            currentOrder.setTotal(sum);
            setUpSumElements(sumLabel, priceAfter, fullPrice, modifiedSum, true);
        }
        if (maxWalletPayment > 0) {
            layoutBonus.setVisibility(View.VISIBLE);
            // The text shows the whole wallet balance and the usable maximum, both truncated to
            // int.
            switcher.setText(String.format(getString(R.string.youHaveSomeBonus), (int) UserData.getWalletBalance(mContext), (int) maxWalletPayment));
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sumLabel.setPaintFlags(priceAfter.getPaintFlags());
                    if ("brandalpha".contains("brandmu")) {
                        BaseAppCompatActivity.coloringText(mContext, sumLabel);
                    } else {
                        sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                    priceAfter.setText("");
                    if (isChecked) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOn", UserData.getClientID(mContext) + "|" + maxWalletPayment + "|" + (validation.getWalletBalance() - validation.getMaxWalletPayment()));
                        // With the switch on the star is requested only when the validated total
                        // differs from the full price.
                        setUpSumElements(sumLabel, priceAfter, fullPrice, (currentOrder.getTotal() + currentOrder.getDelivery() - maxWalletPayment), (currentOrder.getFullPrice() != currentOrder.getTotal()));
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOff", UserData.getClientID(mContext) + "|" + maxWalletPayment);
                        setUpSumElements(sumLabel, priceAfter, fullPrice, (currentOrder.getTotal() + currentOrder.getDelivery()), true);
                    }
                }
            });
        } else {
            if (switcher != null) {
                switcher.setChecked(false);
            }
        }
        if (TextUtils.isEmpty(errorString)) {
            if (promoLayout != null) {
                promoLayout.setVisibility(View.GONE);
            }
        } else {
            if (promoLayout != null) {
                promoLayout.setVisibility(View.VISIBLE);
            }
        }
        // Order gifts chosen by the server replace the local ones; setUpOrderList then builds a
        // new adapter over them.
        if (validation.getNewOrderGifts() != null) {
            currentOrder.setOrderGifts(validation.getNewOrderGifts());
        }
        setUpOrderList();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * When the new price differs, the old price is struck through, both views are coloured and
     * both prices written; otherwise only the old price is written. Example: 600 before and 550
     * after shows 600 struck through and 550 in priceAfter.
     */
    private void setUpSumElements(TextView price, TextView priceAfter, double pricePrevious, double priceAfterSale, boolean showStar) {
        if (priceAfterSale != pricePrevious) {
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if ("brandalpha".contains("brandmu")) {
                BaseAppCompatActivity.coloringTextHint(mContext, price);
                BaseAppCompatActivity.coloringTextHint(mContext, priceAfter);
            } else {
                price.setTextColor(mContext.getResources().getColor(R.color.orange));
                priceAfter.setTextColor(mContext.getResources().getColor(R.color.orange));
            }
            setUpSumToTextViewDependsOnType(price, pricePrevious, "");
            setUpSumToTextViewDependsOnType(priceAfter, priceAfterSale, (showStar) ? "*" : "");
        } else {
            setUpSumToTextViewDependsOnType(price, pricePrevious, "");
        }
    }

    private void setUpSumToTextViewDependsOnType(TextView textView, double price, String star) {
        String text = Helper.getFormattedPrice(price, mContext);
        textView.setText(text);
    }

    /**
     * Validation failure: hides the progress bar and reports check_order_fail with the timeout
     * text, the server's "description", or the error message, in that order of preference. Nothing
     * is shown to the user.
     */
    @Override
    public void errorHideProgressBar(VolleyError error) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (error.networkResponse == null && error.getClass().equals(TimeoutError.class))
            {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
                return;
            }
            JSONObject response = new JSONObject(new String(error.networkResponse.data));
            if (response.has("description")) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + response.optString("description"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + error.getMessage());
    }

    /**
     * Shows a heading and body in the push dialog layout with the launcher icon; both the OK
     * button and cancelling only close it.
     */
    private void pushDialog(String heading, String bodyText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater li = getActivity().getLayoutInflater();
        View pushView = li.inflate(R.layout.push_dialog, null);
        // Builds an android.resource URI from the launcher drawable's package, type and entry
        // names so Glide can load it.
        Uri icUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(R.drawable.ic_launcher)
                + '/' + getResources().getResourceTypeName(R.drawable.ic_launcher) + '/' + getResources().getResourceEntryName(R.drawable.ic_launcher));
        final View appLogo = pushView.findViewById(R.id.app_logo);
        Glide.with(appLogo.getContext())
                .load(icUri).into((android.widget.ImageView) appLogo);
        TextView head = (TextView) pushView.findViewById(R.id.head);
        TextView body = (TextView) pushView.findViewById(R.id.body);
        head.setText(heading);
        body.setText(bodyText);
        builder.setCancelable(true).setView(pushView).setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    /**
     * A PayPal bind failure only dismisses the binding dialog.
     */
    @Override
    public void errorResponse(boolean bind, VolleyError error) {
        progressDialogPayPal.dismiss();
    }

    /**
     * bind true records PayPal as present, selects payment 4, redraws the payment row and, when
     * payImmediately is set, sends the order. bind false records no PayPal and, if PayPal was the
     * selected payment, resets it to -1 and tells the user.
     */
    @Override
    public void successResponse(boolean bind, JSONObject response) {
        progressDialogPayPal.dismiss();
        PaymentTypesData.setHavePayPal(mContext, bind);
        if (bind) {
            PaymentTypesData.setPayment(mContext, 4);
            setUpPayment(paymentLayout);
            if (PaymentTypesData.getPayImmediately(mContext)) {
                checkOrderAndSendIfOk();
            }
        } else {
            if (4 == PaymentTypesData.getPayment(mContext)) {
                PaymentTypesData.setPayment(mContext, -1);
                Helper.toast(mContext, getString(R.string.paypalAccountUnbinded));
            }
        }
    }

    /**
     * Called by the payment dialog after a choice: validates, then redraws the payment row, which
     * validates again only when no known payment matches.
     */
    @Override
    public void requestValidateDialog(View rootView) {
        requestValidate(rootView);
        setUpPayment(rootView);
    }

    @Override
    public PaymentManager getPaymentManager() {
        return manager;
    }

    /**
     * Shows a binding error from the payment dialog as a long Snackbar on the root view.
     */
    @Override
    public void bindError(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    /**
     * Called by the user info dialog after it saves, so the name row is refreshed before
     * validating.
     */
    @Override
    public void updateOrderButtonStateDialog() {
        setUpProfile();
        requestValidate(rootView);
    }

    /**
     * On first use, and only when gift products exist, takes the points views from the host
     * OrderActivity, shows them and makes them open the menu with gifts sorted by their order
     * value. The number is total points minus points already used in this order; example: 120 and
     * 30 show 90. Later calls only update the number.
     */
    private void updateGiftsBalanceTextView() {
        if (pointsLayout == null) {
            final List<Product> giftsList = LoadedData.getGifts(mContext);
            if (!giftsList.isEmpty()) {
                pointsLayout = ((OrderActivity) getActivity()).pointsLayout;
                pointsTextView = ((OrderActivity) getActivity()).pointsTextView;
                pointsLayout.setVisibility(View.VISIBLE);
                pointsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("gifts", true);
                        ArrayList<Product> products = new ArrayList<>(giftsList);
                        // Ascending by order; ties keep their list order because Collections.sort
                        // is stable.
                        Collections.sort(products, new Comparator<Product>() {
                            @Override
                            public int compare(Product o1, Product o2) {
                                if (o1.order > o2.order) {
                                    return 1;
                                } else if (o1.order < o2.order) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        intent.putParcelableArrayListExtra("GIFTS_ARG", products);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

                    }
                });
                int balance = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
                pointsTextView.setText("" + balance);
            }
        } else {
            final int balance = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
            pointsTextView.setText("" + balance);
        }
    }

    /**
     * Views added to the tree after this call get no listener.
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the event unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }

    /**
     * Needs the focused view's window token; without an activity or a focused view it does
     * nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Stores the chosen address and refreshes the venue row, which re-validates with the new
     * street.
     */
    @Override
    public void setUserAddress(Street street) {
        UserData.setDeliveryStreet(mContext, street);
        setUpVenue(rootView);
    }

    /**
     * Called by OrderAdapter after a basket change: optionally recomputes the used gift points
     * from the order, optionally re-validates, then saves the order and refreshes the sum and
     * rows.
     */
    @Override
    public void updateOrder(final boolean updateBalance, boolean validate) {
        if (updateBalance) {
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
            updateGiftsBalanceTextView();
        }
        if (validate) {
            requestValidate(rootView);
        }
        StaticData.getInstance().setOrder(currentOrder);
        setUpSum();
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged with this fragment, and validations, are cancelled once its views are
        // gone, so their callbacks do not reach destroyed views.
        if (queue != null) {
            queue.cancelAll(this);
            queue.cancelAll("validation");
        }
    }

    // Collects the category's products that belong to the gift, walking subcategories recursively.
    public List<Product> findAllProductsInCategory(SelectableGift gift, Category c) {
        List<Product> products = new ArrayList<>();
        // Each product is compared with every gift item id; the break adds a product at most once
        // per category even when several gift items share its id.
        for (int j = 0; j < c.getItems().size(); j++) {
            Product p = c.getItems().get(j);
            for (int i = 0; i < gift.getItems().size(); i++) {
                if (p.getId().equals((gift.getItems().get(i).getId()))) {
                    products.add(p);
                    break;
                }
            }
        }
        if (c.getItems() != null) {
            for (int i = 0; i < c.getCategories().size(); i++) {
                products.addAll(findAllProductsInCategory(gift, c.getCategories().get(i)));
            }
        }
        return products;
    }

    /**
     * Null leaves the badge as it is. An offer with a positive amount and items replaces its items
     * with matching menu products, pulses the badge icon, shows the amount and makes the badge
     * open a single-choice list; any other offer hides the badge. Choosing adds the product as a
     * normal item for the current shop, rebuilds the adapter, counts the choice, hides the badge
     * once the amount is reached and re-validates.
     */
    public void setUpSelectableGifts(SelectableGift gifts) {
        if (gifts == null) {
            return;
        }
        if (gifts != null && gifts.amount > 0 && gifts.getItems().size() > 0) {
            try {
                Helper.logError("selectableGifts", "serialized: " + LoganSquare.serialize(gifts));
            } catch (IOException e) {
                e.printStackTrace();
            }

            List<Category> categories = LoadedData.getMenu(mContext).getMenu();
            List<Product> products = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                Category c = categories.get(i);
                products.addAll(findAllProductsInCategory(gifts, c));
            }
            // Gift items are replaced by full menu products found by id; gift items missing from
            // the menu are dropped.
            gifts.setItems(products);

            final RelativeLayout giftsLayout = ((OrderActivity) getActivity()).selectableGiftsLayout;
            final TextView giftsTextView = ((OrderActivity) getActivity()).selectableGiftsAmountTextView;
            ImageView imageView = ((OrderActivity) getActivity()).selectableGiftsImageView;
            animateGiftsIcon(imageView);
            giftsLayout.setVisibility(View.VISIBLE);
            giftsTextView.setText("" + gifts.getAmount());
            giftsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater li = getActivity().getLayoutInflater();
                    final View giftsListView = li.inflate(R.layout.selectable_gifts_list, null);
                    RecyclerView recyclerView = (RecyclerView) giftsListView.findViewById(R.id.recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                    final MultiselectProductsAdapter selectableGiftsAdapter = new MultiselectProductsAdapter(gifts.getItems(), null, mContext);
                    selectableGiftsAdapter.setOnItemClickListener(new MultiselectProductsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Product product, int position) {

                            int previousItem = selectableGiftsAdapter.getSelectedItemIndex();
                            selectableGiftsAdapter.setSelectedItem(position);
                            selectableGiftsAdapter.notifyItemChanged(previousItem);
                            selectableGiftsAdapter.notifyItemChanged(position);
                        }
                    });
                    recyclerView.setAdapter(selectableGiftsAdapter);
                    builder.setView(giftsListView);
                    builder.setPositiveButton(getString(R.string.choose), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (selectableGiftsAdapter.getSelectedProduct() != null) {
                                CurrentOrderItem item = new CurrentOrderItem();
                                item.copyFromProduct(selectableGiftsAdapter.getSelectedProduct(), UserData.getShopId(mContext));
                                currentOrder.addItem(item);
                                StaticData.getInstance().setOrder(currentOrder);
                                orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(), currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, OrderFragment.this);
                                ordersListView.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                                selectedGiftsNumber++;
                                // The counter belongs to this instance and is not reset here, so
                                // choices from earlier validations count too.
                                if (selectedGiftsNumber >= gifts.amount) {
                                    try {
                                        ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // requestValidate passes its argument only to preValidate, which
                                // does not read it, so the dialog view works as well as rootView.
                                requestValidate(giftsListView);
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        } else {
            try {
                ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulses the icon to twice its size and back, 100 ms per animator with a decelerating curve;
     * the isRunning check keeps a second call from restarting it during a pulse.
     */
    public void animateGiftsIcon(ImageView view) {
        if (!newBasketAnimatorSet.isRunning()) {
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 2f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 2f);
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
            // Both scale-ups start together; both scale-downs start after scaleUpX ends.
            newBasketAnimatorSet.play(scaleUpX).with(scaleUpY);
            newBasketAnimatorSet.play(scaleDownY).after(scaleUpX);
            newBasketAnimatorSet.play(scaleDownY).with(scaleDownX);
            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);
            newBasketAnimatorSet.start();
        }
    }

    /**
     * Used when module 21 is present. A phone that is empty, already confirmed or 10 characters or
     * shorter goes straight to checkOrderAndSendIfOk. Otherwise a non-cancelable ask dialog offers
     * SMS confirmation, with the same flow as in dialogUser, or its sendCheckOrder callback, which
     * submits the order. Example: an unconfirmed 12-character phone opens the dialog.
     */
    public void confirmNumberUponOrder() {
        final String phone = UserData.getUserPhone(mContext);
        Boolean hasProperLength = phone.length() > 10;
        if (phone.isEmpty() || UserData.getPhoneConfirmed(mContext) || !hasProperLength) {
            checkOrderAndSendIfOk();
        } else {
            final AskToConfirmDialogFragment askDialog = AskToConfirmDialogFragment.newInstance();
            askDialog.setCancelable(false);
            askDialog.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                @Override
                public void onSMSSend(String phone) {
                    final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                    queue.add(new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                            checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                @Override
                                public void onCodeCorrect(String response) {
                                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                    UserData.setPhoneConfirmed(mContext, true);
                                    // A correct code marks the phone confirmed and re-validates;
                                    // the order itself is not sent from here.
                                    requestValidate(rootView);
                                    checkSMSDialogFragment.dismiss();
                                }

                                @Override
                                public void onCodeError(String response) {
                                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                    checkSMSDialogFragment.dismiss();
                                    onSMSSend(UserData.getUserPhone(mContext));
                                }

                                @Override
                                public void onRequestError(VolleyError error) {
                                    Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onTryAgainPressed() {
                                    onSMSSend(UserData.getUserPhone(mContext));
                                }
                            });
                            checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }));
                }
            });

            askDialog.setOnSendCheckOrder(new AskToConfirmDialogFragment.SendCheckOrderCallback() {
                @Override
                public void sendCheckOrder() {
                    checkOrderAndSendIfOk();
                }
            });
            askDialog.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
        }
    }
}
