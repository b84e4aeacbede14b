/*
 * Runs the app's start-up sequence. It first turns any push payload in the launch intent into
 * extras. It then fetches the remote app configuration, which may send the user to city choice,
 * company choice or a login screen before the client is registered. After registration, four
 * tracked requests (menu, company info, modules, venues) run in parallel, and each sets its own
 * flag and calls checkState, which goes on only when all four succeeded or any one failed. On
 * success it starts the referral session, may check a login code or load card settings, and
 * finally opens the main or venue-choice screen with the push data forwarded. Results are kept in
 * the app's cache classes rather than passed along.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.LoginPostRequestCallback;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardSettingsRequest;
import com.jalrafen.coffee_automatization.network.request.AboutCompanyRequest;
import com.jalrafen.coffee_automatization.network.request.AppConfigRequest;
import com.jalrafen.coffee_automatization.network.request.ClientEmailRequest;
import com.jalrafen.coffee_automatization.network.request.GiftsRequest;
import com.jalrafen.coffee_automatization.network.request.LoginPostValidationRequest;
import com.jalrafen.coffee_automatization.network.request.MenuCascadeRequest;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.ModulesRequest;
import com.jalrafen.coffee_automatization.network.request.PaymentTypesRequest;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterDeviceRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.service.MyFirebaseMessagingService;
import com.jalrafen.coffee_automatization.util.Helper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for both registration (userRegistered) and login-code validation
 * (loginSuccess); this activity is handed to both requests when they are queued.
 */
public class SplashActivity extends BaseAppCompatActivity implements RegisterCallback, LoginPostRequestCallback {

    /**
     * Request code passed to the Play services error dialog; nothing in this class reads a result
     * for it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //check is server response with company data
    public boolean menuLoaded;
    /**
     * Set only by the venues success listener; checkState waits for this and the three flags
     * around it.
     */
    public boolean shopsLoaded;
    /**
     * Set only when the modules request succeeds; the response body itself is not used by this
     * class.
     */
    public boolean modulesLoaded;
    /**
     * Set by the company-info (about company) listener, since delivery types arrive in that
     * response rather than from a request of their own.
     */
    public boolean deliveryTypesLoaded;
    /**
     * Set by any tracked request's failure. checkState tests it before the success flags, so one
     * failure shows the error dialog even if the other three succeeded.
     */
    public boolean errorInMenuShopsInfoLoading;
    /**
     * Static, so it outlives this activity instance: a recreated or relaunched splash in the same
     * process skips the config request until the proxy error listener or the code dialog's cancel
     * clears it.
     */
    public static boolean appConfigLoaded;

    /**
     * Guards checkState so its success path (referral session, login step) runs at most once per
     * round; the proxy listener also sets it before leaving for company choice.
     */
    private boolean isReady = false;

    private VolleyRequestQueue queue;

    /**
     * Message for the next errorMessage call; each failing listener sets it before calling
     * checkState or errorMessage.
     */
    private String errorDialogMessage;

    /**
     * Start of the measured start-up time that is sent to analytics whenever this screen hands
     * over to another one.
     */
    private long startTime;

    private Context mContext;

    /**
     * Kept in a field so onPause and onStop can dismiss the error dialog shown by errorMessage.
     */
    private AlertDialog dialog;

    /**
     * Push fields read from the launch intent in onCreate and forwarded by startingMainActivity;
     * the strings stay null when the screen was not opened from a push.
     */
    private String head;
    private String body;
    private int pushType;
    private String extraData;
    private String analyticsID;

    @Override
    protected void onResume() {
        super.onResume();
        if ("clientalpha".contains("clientbeta") ||
                "clientalpha".contains("clientgamma") ||
                "clientalpha".contains("clientdelta"))
            AppEventsLogger.activateApp(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the reported start-up time counts from the latest onStart, not
        // from onCreate.
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onNewIntent(Intent newIntent) {
        //это нужно или нет?, если нет - как это заставить работать постоянно?
        setIntent(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Fabric.with(this, new Crashlytics());
        // Must run before the push extras are read below, because it rewrites the raw payload keys
        // in the intent into the from_push and push_* extras.
        checkIsFromNotification();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mContext = this;
        // Shared request queue; every tracked request is tagged with this activity so it can be
        // cancelled as a group.
        queue = VolleyRequestQueue.getInstance(mContext);


        // Re-registers the device only when both a messaging token and a client ID are already
        // cached.
        if (!TextUtils.isEmpty(UserData.getGcmToken(mContext)) && !TextUtils.isEmpty(UserData.getClientID(mContext))) {
            queue.add(new RegisterDeviceRequest(getApplicationContext()));
        }

        shopsLoaded = menuLoaded = deliveryTypesLoaded = errorInMenuShopsInfoLoading = false;
        Helper.logError("from_push: " + getIntent().getBooleanExtra("from_push", false));
        // The from_push extra exists only when checkIsFromNotification accepted a payload, which
        // needs type, head and text.
        if (getIntent().getBooleanExtra("from_push", false)) {
            Helper.logError("push_head: " + getIntent().getStringExtra("push_head"));
            Helper.logError("push_body: " + getIntent().getStringExtra("push_body"));
            Helper.logError("push_type: " + getIntent().getIntExtra("push_type", -1));
            Helper.logError("analytics_id: " + getIntent().getStringExtra("analytics_id"));
            Helper.logError("extra_data: " + getIntent().getStringExtra("extra_data"));
            head = getIntent().getStringExtra("push_head");
            body = getIntent().getStringExtra("push_body");
            pushType = getIntent().getIntExtra("push_type", -1);
            analyticsID = getIntent().getStringExtra("analytics_id");
            // extra_data is copied only for types 2 and 3. For types 1 and 4 it stays null, so
            // startingMainActivity forwards neither extra_data nor push_type for them.
            if (pushType == 2 || pushType == 3)
                extraData = getIntent().getStringExtra("extra_data");
        }

        // Resets per-session state: the gifts balance is zeroed and the order error flag cleared
        // before new data arrives.
        GiftsData.setGiftsCurrentBalance(mContext, 0);
        OrderData.setErrorFlag(mContext, false);
        // Zeroes the stored timestamp of each cached delivery type; this is skipped when no
        // delivery types are cached.
        if (CompanyData.getDeliveryTypes(mContext) != null) {
            for (DeliveryType deliveryType : CompanyData.getDeliveryTypes(mContext)) {
                UserData.setTimestamp(mContext, deliveryType.getId(), 0L);
            }
        }
        // The messaging service starts only when Play services report success; otherwise
        // checkPlayServices has already shown a fix-up dialog or finished the activity.
        if (checkPlayServices()) {
            // ToDo: Удалить этот сервис?
            startService(new Intent(this, MyFirebaseMessagingService.class));
        }
        AnalyticsTracker.sendScreen(mContext, R.string.splashScreen);
        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "app_started", "" + UserData.getClientID(mContext));

        // Starts the request chain; from here on, network callbacks drive every step.
        provideRequests();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A problem the user can resolve shows the
     * platform's error dialog and keeps the activity open; any other problem finishes it. Both
     * failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Entry point of the chain. It is entered again after the config response, after a proxy
     * result with one company, from the error dialog's retry and from the code dialog's cancel.
     * The branch taken depends on the static appConfigLoaded and on cached proxy and company
     * flags, so each new pass moves one step further.
     */
    private void provideRequests() {
        //if activity is recreated
        checkState();

        // Reset after the checkState call so a fresh round of loading can reach the success path
        // again.
        isReady = false;

        // Does real work at most once, because the stored indexing flag guards it.
        indexAllProductsInOrder();

        // Sends the user to the login screen when the literal check matches, no login is stored
        // and no company is selected; the splash flow stops here.
        if ("clientalpha".equalsIgnoreCase("demo") && !ProxyData.getLogin(mContext) && ProxyData.getSelectedCompany(mContext).equals("")) {
            Intent login = new Intent(mContext, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            finish();
            AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
            overridePendingTransition(R.anim.left, R.anim.stay);
            return;
        }


        // First pass in a process: fetch the remote config. Later passes skip this and choose
        // between the proxy request and registration.
        if (!appConfigLoaded) {

            // Success stores the config and decides the next screen; an error goes straight to the
            // retry dialog.
            AppConfigRequest appConfigRequest = new AppConfigRequest(mContext, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject appConfigResponse) {

                    boolean hasCompanies = appConfigResponse.optBoolean("has_companies");
                    boolean hasCities = appConfigResponse.optBoolean("has_cities");

                    AppConfigData.setHaveCities(mContext, appConfigResponse.optBoolean("has_cities"));
                    AppConfigData.setHaveCompanies(mContext, appConfigResponse.optBoolean("has_companies"));
                    appConfigLoaded = true;

                    // The push-service keys and the push service id are stored together; Firebase
                    // is started below only when that id is non-zero.
                    AppConfigData.Keys.setKeys(mContext, appConfigResponse.optJSONObject("keys"), appConfigResponse.optInt("remote_push_service"));
                    int pushService = appConfigResponse.optInt("remote_push_service");

                    AppConfigData.setRemotePushService(mContext, pushService);


                    // This chain and the next one require appearance.android.menu in the response,
                    // because optJSONObject returns null for a missing key.
                    AppConfigData.setMenuMode(mContext, appConfigResponse
                            .optJSONObject("appearance")
                            .optJSONObject("android")
                            .optJSONObject("menu")
                            .optInt("menu_mode"));

                    AppConfigData.setShowCategoryFragment(mContext, appConfigResponse
                            .optJSONObject("appearance")
                            .optJSONObject("android")
                            .optJSONObject("menu")
                            .optBoolean("show_category_fragment"));

                    AppConfigData.PhoneMask.setMask(mContext, appConfigResponse.optJSONObject("phone"));
                    if (AppConfigData.getRemotePushService(mContext) != 0)
                        ApplicationClass.initializeFirebase(getApplicationContext());

                    // Marks the next successful login as a first run, so loginSuccess picks a
                    // default venue after every fresh config fetch.
                    UserData.setFirstRunLoadingFlag(mContext, true);

                    // City choice comes first when no city is saved but the config says cities
                    // exist; this activity then finishes.
                    if ((AppConfigData.getSavedCity(mContext).isEmpty() && hasCities) || "clientalpha".contains("clientepsilon")) {
                        Intent cityChoose = new Intent(mContext, CityChooseActivity.class);
                        cityChoose.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cityChoose);
                        finish();
                        overridePendingTransition(R.anim.left, R.anim.stay);
                    } else {
                        // Company choice is needed when companies exist and none is selected, or
                        // when company data asks for the choice on every start. Otherwise, with
                        // appConfigLoaded now true, calling provideRequests again moves on to the
                        // proxy request or to registration.
                        if ((hasCompanies && ProxyData.getSelectedCompany(mContext).isEmpty()) || CompanyData.getShowCompanyChoiceEveryStart(mContext)) {
                            proxyRequest();
                        } else {
                            provideRequests();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // A config failure skips checkState and shows the dialog directly.
                    // appConfigLoaded stays false, so Try again repeats the config request.
                    errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                    errorMessage();
                }
            });
            // Tagged with the activity like the tracked requests, so cancelAll(this) in checkState
            // also drops it.
            appConfigRequest.setTag(this);
            queue.add(appConfigRequest);

        } else if (AppConfigData.getHaveCities(mContext) && !ProxyData.getProxyLoaded(mContext) && AppConfigData.getHaveCompanies(mContext)) {
            proxyRequest();
        } else {
            // Registration reports back through userRegistered, because this activity is passed as
            // the callback.
            queue.add(new RegisterRequest(mContext, this));
        }

    }

    @Override
    public void userRegistered() {
        // Clears the stored login flag that the login-screen check in provideRequests reads.
        ProxyData.setLogin(mContext, false);
        menuRequest();
        aboutCompanyRequest();
        modulesRequest();
        venuesRequest();
        queue.add(new GiftsRequest(mContext));
        queue.add(new PaymentTypesRequest(mContext));
        // The e-mail request goes out only while the stored data-sent flag is false.
        if (!UserData.getDataSend(mContext)) {
            queue.add(new ClientEmailRequest(mContext));
        }
    }

    /**
     * Leaves the splash for good: the next screen is started and this activity finished, and the
     * start-up time is sent to analytics.
     */
    private void startingMainActivity() {
        // Updates the news show counters in a background task before the screen changes.
        new UpdateNewsShowTimesAsyncTask().execute();
        Intent mainIntent;
        // The venue picker opens first only when the company wants a venue chosen at startup and
        // the user has not saved a choice.
        if (CompanyData.getPickUpVenueAtStartup(mContext) && !UserData.getSaveVenueChoose(mContext)) {
            mainIntent = new Intent(mContext, ChooseVenueActivity.class);
        } else {
            mainIntent = new Intent(mContext, MainActivity.class);
        }
        // Push data is forwarded only when both head and body are non-empty. push_type travels
        // only together with extra_data, so pushes whose extra_data was not copied in onCreate
        // arrive without a type.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(body)) {
            mainIntent.putExtra("push_head", head);
            mainIntent.putExtra("push_body", body);
            if (extraData != null) {
                mainIntent.putExtra("extra_data", extraData);
                mainIntent.putExtra("push_type", pushType);
            }

            AnalyticsTracker.sendEvent(mContext, R.string.pushScreen, "push_opened", body + "|" + analyticsID);
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mainIntent);
        finish();
        AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * Shows the retry/exit dialog with errorDialogMessage, unless the activity is already
     * finishing.
     */
    private void errorMessage() {
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            dialog = new AlertDialog.Builder(mContext).create();

            dialog.setCancelable(true);
            dialog.setMessage(errorDialogMessage);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_try_again_click", "" + UserData.getClientID(mContext));
                    // Try again clears the tracked flags and restarts the chain. appConfigLoaded
                    // keeps its value, so a retry after a config failure repeats the config
                    // request, while a retry after a tracked failure goes back through
                    // registration.
                    shopsLoaded = menuLoaded = deliveryTypesLoaded = errorInMenuShopsInfoLoading = false;
                    provideRequests();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_exit_click", "" + UserData.getClientID(mContext));
                    finish();
                }
            });
            dialog.show();
            AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_show", "" + UserData.getClientID(mContext));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause and again on stop, so coming back to the screen shows no error dialog
        // until another failure calls errorMessage.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Join point for the four tracked requests. It is called after every success or failure and at
     * the start of provideRequests, and isReady makes the success branch run once per round.
     * Example: menu and venues are done and modules is still pending, so nothing happens. Then
     * company info fails and the error flag is set, so the pending requests are cancelled and the
     * dialog is shown.
     */
    synchronized private void checkState() {
        if (((menuLoaded && shopsLoaded && deliveryTypesLoaded && modulesLoaded) || errorInMenuShopsInfoLoading) && !isReady) {
            if (errorInMenuShopsInfoLoading) {
                // Drops every request tagged with this activity, so late responses cannot call
                // checkState again.
                queue.cancelAll(this);
                errorMessage();
            } else {

                // The referral session uses the key from the app config. Its referring parameters
                // are stored only when it starts without error, and the flow below does not wait
                // for it.
                Branch branch = Branch.getInstance(mContext, AppConfigData.Keys.getBranchKey(mContext));
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        if (error == null) {
                            UserData.setBranchInfo(SplashActivity.this, referringParams.toString());
                        }
                    }
                }, this.getIntent().getData(), this);

                // Set before the login step so that a second checkState call cannot start it
                // twice.
                isReady = true;
                // When module 24 is present the login code must be validated first, and the answer
                // comes back through loginSuccess.
                if (ModulesData.hasModule(mContext, 24)) {
                    queue.add(new LoginPostValidationRequest(mContext, this));
                } else {
                    // Otherwise card settings are fetched for module 23 or on the literal match; a
                    // response without success shows the access-rights error instead of
                    // continuing.
                    if (ModulesData.hasModule(mContext, 23) || "clientalpha".equalsIgnoreCase("clienttheta")) {
                        queue.add(new IikoCardSettingsRequest(mContext, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response.optBoolean("success")) {
                                    AppConfigData.IikoCardSettings.setConfig(mContext, response);
                                    Helper.logDebug("IIKOCARD", "Got config");
                                    loginSuccess(true, "");
                                } else {
                                    errorDialogMessage = getResources().getString(R.string.iiko_card_access_rights_error);
                                    errorMessage();
                                }
                            }
                        }));
                    } else {
                        loginSuccess(true, "");
                    }
                }
            }
        }
    }

    @Override
    public void loginSuccess(boolean success, String codeError) {
        if (success) {
            // The first-run flag is set by every config fetch and by the code dialog's cancel. It
            // is cleared here before leaving, so later logins in the same config cycle skip the
            // default-venue step.
            if (!UserData.getFirstRunLoadingFlag(mContext)) {
                Helper.logError("splash_android", "splash_android not first time");
                startingMainActivity();
            } else {

                Helper.logError("splash_android", "splash_android first time");
                UserData.setFirstRunLoadingFlag(mContext, false);
                Helper.logError("splash_android", "set first run flag false");

                List<Venue> venues = LoadedData.getVenues(mContext);

                // With venues cached and no venue choice at startup, the first venue in the list
                // becomes the selected shop; for example, [A, B] stores A's id and title.
                if (venues != null && !venues.isEmpty()) {
                    if (!CompanyData.getPickUpVenueAtStartup(mContext) && !("clientalpha".contains("clienteta"))) {
                        UserData.setShopId(mContext, venues.get(0).getId());
                        UserData.setVenueTitle(mContext, venues.get(0).getTitle());
                    }
                }
                startingMainActivity();
            }

        } else {
            // The code dialog cannot be closed by back or outside taps, so the user must submit or
            // cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.input_code));
            final View input = LayoutInflater.from(mContext).inflate(R.layout.view_auth_code, null, false);
            builder.setView(input);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The code is lower-cased before it is stored and sent, so "AbC" and "abc" go
                    // out the same way.
                    String enteredCode = ((EditText) input.findViewById(R.id.view_auth_code)).getText().toString().toLowerCase();
                    UserData.setAuthCode(mContext, enteredCode);
                    // Validation answers through loginSuccess again, so a rejected code brings
                    // this dialog back.
                    queue.add(new LoginPostValidationRequest(mContext, SplashActivity.this));
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel clears the stored code, the company selection and every loading flag,
                    // including the static appConfigLoaded, so start-up runs again from the config
                    // request.
                    UserData.setAuthCode(mContext, "");
                    ProxyData.setProxyLoaded(mContext, false);
                    ProxyData.setSelectedCompany(mContext, "");
                    UserData.setFirstRunLoadingFlag(mContext, true);
                    appConfigLoaded = false;
                    menuLoaded = false;
                    shopsLoaded = false;
                    deliveryTypesLoaded = false;
                    errorInMenuShopsInfoLoading = false;
                    isReady = false;
                    provideRequests();
                }
            });
            AlertDialog codeDialog = builder.create();
            codeDialog.show();

        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Transitions are skipped on devices whose manufacturer name contains "asus"; every
        // transition call in this class goes through this override.
        if (!Build.MANUFACTURER.toLowerCase().contains("asus"))
            super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "back_pressed", "");
    }

    /**
     * One-time pass guarded by the indexing flag. For each item of every stored order, it rebuilds
     * the recorded group and single modifiers against the cached menu and saves them as that
     * product's modifier choice.
     */
    private void indexAllProductsInOrder() {
        if (!UserData.getIndexingFlag(mContext)) {
            Menu menu = LoadedData.getMenu(mContext);
            //если меню еще нет, то нечего и пытаться индексировать, значит можно вернуть флаг true и надеяться на лучшее
            if (menu == null) {
                UserData.setIndexingFlag(mContext, true);
            } else {

                // Runs on the main thread over the whole order history, so its cost grows with the
                // number of stored orders and items.
                List<OrderHistory> orderHistories = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);
                for (int i = 0; i < orderHistories.size(); i++) {
                    List<OrderHistoryItem> orderHistoryItems = orderHistories.get(i).getItems();
                    for (int j = 0; j < orderHistoryItems.size(); j++) {
                        List<OrderHistoryModifier> groupModifiersHistory = orderHistoryItems.get(j).getGroupModifiers();
                        List<OrderHistoryModifier> singleModifiersHistory = orderHistoryItems.get(j).getSingleModifiers();
                        List<GroupModifier> groupModifierListFull = new ArrayList<>();
                        List<SingleModifier> singleModifierListFull = new ArrayList<>();
                        // An item may have no modifier list; a null list adds nothing, and the
                        // choice is still saved with empty lists.
                        if (groupModifiersHistory != null) {
                            for (int k = 0; k < groupModifiersHistory.size(); k++) {
                                GroupModifier groupModifier = groupModifiersHistory.get(k).
                                        getGroupModifier(mContext, orderHistoryItems.get(j).getId(), menu.getMenu());
                                groupModifierListFull.add(groupModifier);
                            }
                        }
                        if (singleModifiersHistory != null) {
                            for (int k = 0; k < singleModifiersHistory.size(); k++) {
                                SingleModifier singleModifier = singleModifiersHistory.get(k)
                                        .getSingleModifier(mContext, orderHistoryItems.get(j).getId(), menu.getMenu());
                                singleModifierListFull.add(singleModifier);
                            }
                        }
                        // Called once per item, so a product that appears in several orders is
                        // saved once for each occurrence, in history order.
                        ModifiersChoiceDataBase.addChoiceDataBase(orderHistoryItems.get(j).getId(), groupModifierListFull, singleModifierListFull, mContext);
                    }
                }
                // Set only after the full pass, so an exception part-way leaves it unset and the
                // pass runs again on the next start.
                UserData.setIndexingFlag(mContext, true);
            }
        }
    }

    /**
     * Caches the company profile. Its success is what sets deliveryTypesLoaded, because delivery
     * types come from this response.
     */
    private void aboutCompanyRequest() {
        AboutCompanyRequest aboutCompanyRequest = new AboutCompanyRequest(mContext, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("splash_android", "about_company_success " + response.toString());

                int i;
                String description = response.optString("description");
                String appName = response.optString("app_name");
                String phone = response.optString("phone");
                String site = response.optString("site");
                // This read and the chained optJSONObject reads below require currency,
                // share_invitation, share_gift, wallet, colors, push_channels and behavior.android
                // to be present.
                String currency = response.optJSONObject("currency").optString("pattern_android");
                // Missing flags default to false.
                Boolean promoCodeActive = response.optBoolean("promo_code_active", false);
                Boolean pickVenueAtStartup = response.optBoolean("pick_venue_at_startup", false);
                CompanyData.setCurrency(mContext, currency);
                CompanyData.setPickUpVenueAtStartup(mContext, pickVenueAtStartup);
                CompanyData.setPromoCodeActive(mContext, promoCodeActive);
                CompanyData.setBackEnd(mContext, response.optInt("back_end", 0));

                Boolean sendInvitation = response.optJSONObject("share_invitation").optBoolean("enabled");
                CompanyData.setShareInvitationFlag(mContext, sendInvitation);

                Boolean sendGift = response.optJSONObject("share_gift").optBoolean("enabled");
                CompanyData.setShareGiftFlag(mContext, sendGift);

                Boolean isWallet = response.optJSONObject("wallet").optBoolean("enabled");
                // A company with the wallet enabled triggers a balance fetch right away;
                // checkState does not track that request.
                if (isWallet)
                    VolleyRequestQueue.getInstance(mContext).add(new WalletBalanceRequest(mContext));
                CompanyData.setWalletFlag(mContext, isWallet);

                JSONObject pushChannels = response.optJSONObject("push_channels");

                String brandColor = response.optJSONObject("colors").optString("action");
                // Drops the first two characters and adds "#"; for example, an action value of
                // "FFAABBCC" is stored as "#AABBCC". The value needs at least two characters.
                String brandColorHexCode = "#" + brandColor.substring(2, brandColor.length());
                Helper.logError("color: " + brandColorHexCode);
                CompanyData.setActionColor(mContext, brandColorHexCode);

                String pushCompany = pushChannels.optString("company");
                String pushClient = pushChannels.optString("client");
                String pushVenue = pushChannels.optString("venue");
                String pushOrder = pushChannels.optString("order");
                PushesData.setPushCompany(mContext, pushCompany);
                PushesData.setPushClient(mContext, pushClient);
                PushesData.setPushVenue(mContext, pushVenue);
                PushesData.setPushOrder(mContext, pushOrder);

                // The company topic subscription is skipped when the channel is empty or no remote
                // push service is set; any exception is only printed.
                try {
                    if (!TextUtils.isEmpty(pushCompany) && AppConfigData.getRemotePushService(mContext) != 0)
                        FirebaseMessaging.getInstance().subscribeToTopic(pushCompany);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String userID = UserData.getClientID(mContext);
                // The client channel is a format pattern filled with the client ID; for example,
                // "client_%s" with ID 42 becomes "client_42".
                if (!userID.isEmpty() && AppConfigData.getRemotePushService(mContext) != 0)
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(pushClient, userID));

                JSONArray deliveryCitiesArray = response.optJSONArray("cities");
                List<String> deliveryCities = new ArrayList<String>();
                // The cities and emails arrays must both be present; each entry is read with
                // optString, so non-string entries are stored in their string form.
                for (int i1 = 0; i1 < deliveryCitiesArray.length(); i1++) {
                    deliveryCities.add(deliveryCitiesArray.optString(i1));
                }

                JSONArray emailsArray = response.optJSONArray("emails");
                List<String> emails = new ArrayList<String>();
                for (i = 0; i < emailsArray.length(); i++) {
                    emails.add(emailsArray.optString(i));
                }

                // Text fields overwrite the cache only when non-empty, so a blank server value
                // keeps the previously cached one.
                if (!TextUtils.isEmpty(description))
                    CompanyData.setDescription(mContext, description);
                if (!TextUtils.isEmpty(phone))
                    CompanyData.setPhone(mContext, phone);
                if (!TextUtils.isEmpty(site))
                    CompanyData.setSite(mContext, site);
                if (!TextUtils.isEmpty(appName))
                    CompanyData.setAppName(mContext, appName);
                CompanyData.setDeliveryCities(mContext, deliveryCities);
                CompanyData.setEmails(mContext, emails);
                // Delivery types are passed on as the raw string from the response.
                CompanyData.setDeliveryTypes(mContext, response.optString("delivery_types"));


                JSONObject order;
                // Order availability is updated only when an order object is present, and defaults
                // to enabled when that object has no flag.
                if ((order = response.optJSONObject("order")) != null) {
                    boolean enabled = order.optBoolean("enabled", true);

                    OrderData.setOrderEnabled(mContext, enabled);
                }

                CompanyData.setStretchCompanyChoice(mContext, response
                                .optJSONObject("behavior")
                                .optJSONObject("android")
                                .optBoolean("stretch_company_choice")
                );

                CompanyData.setShowCompanyChoiceEveryEnter(mContext, response
                                .optJSONObject("behavior")
                                .optJSONObject("android")
                                .optBoolean("show_company_choice_every_enter")
                );
                // Set last, after every cache write, so checkState never goes on with half-written
                // company data.
                deliveryTypesLoaded = true;
                checkState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("splash_android", "about_company_failure " + (error != null ? error.toString() : ""));
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                // A failure marks the whole round as failed; checkState then cancels the other
                // tracked requests and shows this message.
                errorInMenuShopsInfoLoading = true;
                if (error != null) error.printStackTrace();
                checkState();
            }
        });
        aboutCompanyRequest.setTag(this);
        queue.add(aboutCompanyRequest);
        Helper.logError("splash_android", "about_company_send");
    }

    private void venuesRequest() {
        // Venues are requested with 0.0 and 0.0 as the coordinates.
        VenuesRequest venuesRequest = new VenuesRequest(mContext, 0.0, 0.0, new Response.Listener<List<Venue>>() {

            @Override
            public void onResponse(List<Venue> venues) {
                try {
                    // Serializing is only for the log; a failure there is printed and does not
                    // stop the caching below.
                    Helper.logError("splash_android", "venues_success " + LoganSquare.serialize(venues, Venue.class).toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LoadedData.setVenues(mContext, venues);
                // The venue count is cached separately from the list itself.
                LoadedData.setVenuesSize(mContext, venues.size());
                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "venues_load_success", "");
                shopsLoaded = true;
                checkState();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Helper.logError("splash_android", "venues_failure " + (volleyError != null ? volleyError.toString() : ""));
                volleyError.printStackTrace();
                errorInMenuShopsInfoLoading = true;
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "venues_load_failed", volleyError.getLocalizedMessage());
                checkState();
            }
        });
        venuesRequest.setTag(this);
        queue.add(venuesRequest);
        Helper.logError("splash_android", "venues_send");
    }

    /**
     * The response is only logged; the flag just records that the request finished.
     */
    private void modulesRequest() {
        ModulesRequest modulesRequest = new ModulesRequest(mContext, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                Helper.logError("splash_android", "modules_success " + jsonArray.toString());
                modulesLoaded = true;
                checkState();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Helper.logError("splash_android", "modules_failure " + (volleyError != null ? volleyError.toString() : ""));
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                errorInMenuShopsInfoLoading = true;
                checkState();
            }
        });
        modulesRequest.setTag(this);
        queue.add(modulesRequest);
        Helper.logError("splash_android", "modules_send");
    }

    /**
     * Two menu variants are chosen by a literal check. Both cache the menu as a LoganSquare JSON
     * string in LoadedData, which indexAllProductsInOrder reads on later starts.
     */
    private void menuRequest() {
        if ("clientalpha".contains("clientzeta")) {
            MenuCascadeRequest menuRequest = new MenuCascadeRequest(mContext, new Response.Listener<Menu>() {
                @Override
                public void onResponse(Menu menu) {
                    Helper.logError("splash_android", "menu_success " + menu.toString());
                    try {
                        // In this variant menuLoaded is set only if caching succeeded; a
                        // serialization failure sets the error flag instead.
                        LoadedData.setMenu(mContext, LoganSquare.serialize(menu));
                        menuLoaded = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorInMenuShopsInfoLoading = true;
                    }
                    checkState();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Helper.logError("splash_android", "menu_failure " + (volleyError != null ? volleyError.toString() : ""));
                    errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                    errorInMenuShopsInfoLoading = true;
                    checkState();
                }
            });
            menuRequest.setTag(this);
            queue.add(menuRequest);
        } else {
            MenuRequest menuRequest = new MenuRequest(mContext, new Response.Listener<Menu>() {
                @Override
                public void onResponse(Menu menu) {
                    Helper.logError("splash_android", "menu_success " + menu.toString());
                    try {
                        LoadedData.setMenu(mContext, LoganSquare.serialize(menu));
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorInMenuShopsInfoLoading = true;
                    }
                    //ToDo: Вставить сюда таймер загрузки меню
                    AnalyticsTracker.sendTime(mContext, R.string.loadMenuScreen, -1L, "menu_loading", UserData.getClientID(mContext));
                    // Set even when caching failed; the error flag was also set in that case, so
                    // checkState still takes the error path.
                    menuLoaded = true;
                    checkState();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Helper.logError("splash_android", "menu_failure " + (volleyError != null ? volleyError.toString() : ""));
                    errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                    errorInMenuShopsInfoLoading = true;
                    // The error may be null here, so the analytics label falls back to "error".
                    if (volleyError != null) {
                        volleyError.printStackTrace();
                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "menu_load_failed", volleyError.getLocalizedMessage());
                    } else
                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "menu_load_failed", "error");
                    checkState();
                }
            });
            menuRequest.setTag(this);
            queue.add(menuRequest);
        }
        Helper.logError("splash_android", "menu_send");
    }

    /**
     * Fetches the company list; the listener receives a count. More than one company hands over to
     * ProxyActivity. One or none selects the first cached namespace, if there is one, and calls
     * provideRequests again, which finds the proxy loaded and goes on to registration.
     */
    private void proxyRequest() {
        ProxyRequest proxyRequest = new ProxyRequest(mContext, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer companies) {
                if (companies > 1) {
                    ProxyData.setProxyLoaded(mContext, true);
                    // isReady blocks checkState's success path while this activity is leaving.
                    isReady = true;
                    Intent proxyActivityIntent = new Intent(mContext, ProxyActivity.class);
                    proxyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(proxyActivityIntent);
                    finish();
                    AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
                    if (!Build.MANUFACTURER.toLowerCase().contains("asus"))
                        overridePendingTransition(R.anim.left, R.anim.stay);
                } else {
                    ProxyData.setProxyLoaded(mContext, true);
                    List<Proxy> list = ProxyData.getProxyList(mContext);
                    // Each part of this check guards against an empty or incomplete cached list;
                    // without a namespace, the selected company stays as it was.
                    if (list != null && list.size() != 0 && list.get(0) != null && list.get(0).getNamespace() != null) {
                        ProxyData.setSelectedCompany(SplashActivity.this, list.get(0).getNamespace());
                    }
                    provideRequests();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Helper.logDebug("DEBUG", volleyError.getMessage() + "in proxyrequest()");
                // Clearing appConfigLoaded makes Try again start over from the config request.
                appConfigLoaded = false;
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), volleyError);
                errorMessage();
            }
        });
        proxyRequest.setTag(this);
        queue.add(proxyRequest);
        Helper.logError("splash_android", "proxy_send");
    }

    /**
     * Converts a raw push payload found in the launch extras into the extras onCreate reads. Every
     * extra becomes a string, and a payload counts as a push only when type, head and text are all
     * present. Side effects depend on the type: order pushes update the stored order history, and
     * news pushes update the stored news.
     */
    private void checkIsFromNotification() {
        Map<String, String> pushData = new HashMap<>();
        if (getIntent().getExtras() != null)
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().get(key).toString();
                pushData.put(key, value);
            }
        if (pushData.get("type") != null && pushData.get("head") != null && pushData.get("text") != null) {
            // The local queue, head and body hide the fields of the same name; onCreate fills
            // those fields later from the extras written here.
            final VolleyRequestQueue queue = VolleyRequestQueue.getInstance(getApplicationContext());
            // type must be numeric; any other value throws NumberFormatException.
            int type = Integer.parseInt(pushData.get("type"));
            String extra_data = "";
            String head = pushData.get("head");
            String body = pushData.get("text");
            String analytics_id = pushData.get("analytics_id");
            if (analytics_id == null) analytics_id = "";
            // Boolean.parseBoolean returns false for a missing key or any text other than "true",
            // ignoring case.
            boolean shouldPopup = Boolean.parseBoolean(pushData.get("should_popup"));

            AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);
            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.pushScreen, "push_received", body + "|" + analytics_id);

            switch (type) {
                case 1:
                    extra_data = pushData.get("order_id");
                    // Without an order ID the push is forwarded as plain text, with no history
                    // update and no push_type or extra_data extras, so onCreate reads the type as
                    // -1.
                    if (TextUtils.isEmpty(extra_data)) {
                        getIntent().putExtra("from_push", true);
                        getIntent().putExtra("push_body", body);
                        getIntent().putExtra("analytics_id", analytics_id);
                        getIntent().putExtra("push_head", head);
                        return;
                    }
                    // order_status must be present and numeric whenever an order ID is given.
                    int status = Integer.parseInt(pushData.get("order_status"));
                    List<OrderHistory> histories = OrdersHistoryDataBase.readHistoryFromDataBase(getApplicationContext());
                    OrderHistory history = new OrderHistory();
                    //probably here need to find order id in DB - if not exists - do nothing
                    for (OrderHistory element : histories) {
                        // Looks up the order by ID; when none matches, a new blank history object
                        // carries the ID and status into the updates below.
                        if (element.getOrderID().equals(extra_data)) {
                            history = element;
                            break;
                        }
                    }
                    history.setOrderID(extra_data);
                    history.setStatus(status);
                    // Status 1 or 5 refreshes the wallet balance and promos; status 0 with a
                    // time_str also stores the new delivery time. Any other status only updates
                    // the stored status.
                    switch (status) {
                        case 1:
                        case 5:
                            queue.add(new WalletBalanceRequest(getApplicationContext()));
                            queue.add(new PromoRequest(getApplicationContext()));
                            break;
                        case 0:
                            if (pushData.containsKey("time_str"))
                                try {
                                    // time_str is parsed with the device's default time zone into
                                    // epoch milliseconds; a value that does not parse is printed
                                    // and the time is left unchanged.
                                    history.setDeliveryTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pushData.get("time_str").toString()).getTime());
                                    OrdersHistoryDataBase.updateTimeHistoryDataBase(history, getApplicationContext());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            break;
                    }
                    OrdersHistoryDataBase.updateStatusHistoryDataBase(history, getApplicationContext());
                    break;
                case 2:
                    extra_data = pushData.get("full_text");
                    break;
                case 3:
                    try {
                        // The review field holds JSON and only its order_id is forwarded;
                        // malformed JSON leaves extra_data empty.
                        extra_data = new JSONObject(pushData.get("review")).optString("order_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    News news = null;
                    try {
                        news = LoganSquare.parse(pushData.get("news_data"), News.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A payload that does not parse leaves extra_data empty.
                    if (news != null) {
                        extra_data = news.getText();
                        // The parsed news is written to the news database even though onCreate
                        // does not forward extra_data for this type.
                        NewsDatabase.updateOneNews(news, getApplicationContext());
                    }
                    break;
            }
            // Written back into the current intent, where onCreate reads them as soon as this
            // method returns.
            getIntent().putExtra("from_push", true);
            getIntent().putExtra("push_body", body);
            getIntent().putExtra("push_head", head);
            getIntent().putExtra("extra_data", extra_data);
            getIntent().putExtra("analytics_id", analytics_id);
            getIntent().putExtra("push_type", type);
            getIntent().putExtra("should_popup", shouldPopup);
        }
    }

    /**
     * Runs in the background when the screen hands over to the main screen. Every stored news item
     * gets its start count raised and its shown-in-this-session flag cleared, then the whole list
     * is written back in one update.
     */
    class UpdateNewsShowTimesAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            List<News> newsList = NewsDatabase.readAllNews(getApplicationContext());
            for (int i = 0; i < newsList.size(); ++i) {
                Log.e("startCount", "before: " + newsList.get(i).getStartCount()); //todo remove
                newsList.get(i).increaseStartCount();
                Log.e("startCount", "after: " + newsList.get(i).getStartCount()); //todo remove
                newsList.get(i).setShowedInThisSession(false);
            }
            NewsDatabase.updateNews(newsList, getApplicationContext());
            return null;
        }
    }
}
