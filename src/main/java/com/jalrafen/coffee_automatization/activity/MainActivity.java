/*
 * Runs the app's main screen: a navigation drawer whose choices swap fragments in one container, a
 * toolbar home icon that animates between hamburger and arrow, and a floating basket button that
 * shows the current order's item count. onCreate builds the views, sets which drawer items are
 * visible from cached modules and company flags, places a starting fragment and handles push
 * extras by showing a news or review dialog. A drawer choice is stored in pendingFragment and
 * committed only after the drawer has closed. Back-stack entry names hold screen titles, which
 * onBackPressed reads to restore the title, options items and checked drawer item.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueCallback;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.callback.VenuesFragmentCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.fragment.ElephantLoyaltyFragment;
import com.jalrafen.coffee_automatization.fragment.HistoryOrdersFragment;
import com.jalrafen.coffee_automatization.fragment.IikoCardFragment;
import com.jalrafen.coffee_automatization.fragment.IikoUserProfileFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.NewsAndPromosSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.fragment.PresentsFragment;
import com.jalrafen.coffee_automatization.fragment.PromoCodeFragment;
import com.jalrafen.coffee_automatization.fragment.PromoFragment;
import com.jalrafen.coffee_automatization.fragment.PromosFragment;
import com.jalrafen.coffee_automatization.fragment.ReferenceFragment;
import com.jalrafen.coffee_automatization.fragment.SettingsFragment;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.fragment.SingletoneMenuFragment;
import com.jalrafen.coffee_automatization.fragment.SubscriptionFragment;
import com.jalrafen.coffee_automatization.fragment.VenuesFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ChangeNamespaceDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ChooseVenueDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.NewsDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ReviewDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.geofence.GeofenceHelper;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.module.type14.Section;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ReviewPostRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback target for navigation, GoogleApiClient connection, geofence Status
 * results, permissions, venue clicks and fragment requests, so fragments and helpers reach the
 * activity through these interfaces. Several of these callbacks share the fields below:
 * pendingFragment, menu, snackbar and currentState.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnOrderBasketClickListener,
        ResultCallback<Status>,
        MaterialFragmentActivityCallback,
        VenuesFragmentCallback,
        IOnNewIntent,
        PermissionCallback,
        ChooseVenueCallback {

    private static final String TAG = MainActivity.class.getName();

    private Toolbar toolbar;
    public DrawerLayout drawerLayout;

    private Snackbar snackbar;
    private ActionBarDrawerToggle mDrawerToggle;
    public NavigationView navigationView;
    private FloatingActionButton floatingActionButton;
    /**
     * Reused on every animated badge update, so isRunning() can keep a second pulse from starting
     * while one is still playing.
     */
    private AnimatorSet floatingActionButtonAnimationSet = new AnimatorSet();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set by onNavigationItemSelected and passed on by onDrawerClosed. The two-argument
     * transaction method does not read it, because every commit there is pushed onto the back
     * stack.
     */
    private boolean addToBackStack;
    /**
     * Holds the fragment picked in the drawer until onDrawerClosed commits it and sets it back to
     * null. beginFragmentManagerTransaction also reads it to decide whether the basket button is
     * shown.
     */
    private Fragment pendingFragment;
    private View headerView;
    private ImageView avatar;
    private TextView username;
    private TextView phoneTextView;
    private TextView pointsNumber;
    private TextView choiceTitle;
    private Context context;
    /**
     * The options menu captured in onCreateOptionsMenu. It stays null until that call, so the
     * later code that shows or hides the map and search items depends on it having run.
     */
    private Menu menu;
    /**
     * Either STATE_HAMBURGER or STATE_ARROW. It decides whether the home button opens the drawer
     * or acts as back, and whether a toggle animation is needed at all.
     */
    private int currentState;

    private static final int STATE_HAMBURGER = 0;
    private static final int STATE_ARROW = 1;
    /**
     * Offset added to every slide value in the drawer toggle's onDrawerSlide. toggleAnimation
     * feeds values from 10 to 11, which shift to 0 to 1 and move the icon, while real drawer
     * slides (0 to 1) shift to -10 to -9 and are ignored.
     */
    private static final int TOGGLE_CONST = -10;
    private View pointsLayout;
    /**
     * Venue list read once in onCreate. setUpDrawerLayout uses its size to decide whether the
     * venues item is shown, and a later venue refresh in resetLocation does not replace it.
     */
    private List<Venue> venues;
    /**
     * Push kind taken from the intent, or -1 if the extra is absent. A value of 4 shows the pushed
     * news dialog instead of running the stored-news check, and 3 opens the review dialog.
     */
    private int pushType;
    /**
     * Push payload from the intent. It becomes the body of a pushed news item, and it is the first
     * argument of the review request sent from onActivityResult.
     */
    private String extraData;
    private GoogleApiClient mGoogleApiClient;
    private GeofenceHelper mGeofenceHelper;

    /**
     * Builds the client with the LocationServices API and this activity as its connection
     * listeners. onCreate must call this before onStart, because onStart, onResume and onStop use
     * mGoogleApiClient without a null check.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ModulesData.hasModule(context, 5) && !UserData.isGeofenceAdded(context)) {
            mGeofenceHelper = new GeofenceHelper(mGoogleApiClient, context, this);
            mGeofenceHelper.addGeofences();
            // Resets the geo-push flag whenever geofences are freshly registered.
            UserData.setGeoPushed(context, false);
        }
        if (!ModulesData.hasModule(context, 5) && UserData.isGeofenceAdded(context)) {
            mGeofenceHelper = new GeofenceHelper(mGoogleApiClient, context, this);
            mGeofenceHelper.removeGeofences();
        }
        if (LoadedData.getVenuesSize(context) > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // When permission is still needed, the method returns early and leaves the refresh
                // to onRequestPermissionsResult. That handler calls updateLocation only if the
                // permission is granted and the client is still connected.
                if (PermissionManager.isPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionManager.askPermission(this, PermissionManager.PERMISSIONS_REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission_please), this);
                    return;
                }
                updateLocation();
            } else {
                updateLocation();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Helper.logError("Main", "GoogleApiClient: connection suspended");
        // Tries to reconnect right away after a suspension. Once the connection is back,
        // onConnected runs again and repeats the geofence and location steps.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Helper.logError("Main", "GoogleApiClient: connection failed" + connectionResult.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop. onResume also calls connect, so both a start and a
        // resume can lead into onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @SuppressWarnings({"ResourceType"})
    protected void updateLocation() {
        if (PermissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            resetLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        }
    }

    /**
     * Draws a count on top of the given icon. It fills an itemSize by itemHeight ARGB bitmap with
     * bold centred text and stacks it over the drawable in a LayerDrawable, so the text layer is
     * drawn on top of the icon.
     */
    private Drawable createMarkerIcon(Drawable drawable, String text, int itemSize, int itemHeight) {
        Bitmap mutableBitmap = Bitmap.createBitmap(itemSize, itemHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasForDrawing = new Canvas(mutableBitmap);
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        p.setTypeface(typeface);
        p.setFilterBitmap(true);
        p.setAntiAlias(true);

        // A shorter count gets a larger font and a lower baseline. For the 24 by 24 badge, one
        // character is drawn at size 12 with its baseline at (int)(24 / 5.0 * 2) = 9. Two or more
        // characters use size 9.5 or 9 with the baseline at (int)(24 / 5.5 * 2) = 8. An empty
        // string falls through to the default case.
        switch (text.length()) {
            case 1:
                p.setTextSize(12);
                // x is itemSize / 2 because the Paint's alignment is CENTER, which places the
                // text's horizontal middle on that point. The y value is the text baseline, not
                // its top.
                canvasForDrawing.drawText(text, itemSize / 2, (int) (itemHeight / 5. * 2), p);
                break;
            case 2:
                p.setTextSize(9.5f);
                canvasForDrawing.drawText(text, itemSize / 2, (int) (itemHeight / 5.5 * 2), p);
                break;
            default:
                p.setTextSize(9);
                canvasForDrawing.drawText(text, itemSize / 2, (int) (itemHeight / 5.5 * 2), p);
                break;
        }

        Drawable[] layers = new Drawable[2];
        layers[0] = drawable;
        layers[1] = new BitmapDrawable(mutableBitmap);

        return new LayerDrawable(layers);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer_main);
        context = this;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        // Ordering disabled hides the basket button here. updateFloatingButton and both
        // transaction methods hide it again later, so it stays hidden.
        floatingActionButton.setVisibility(OrderData.getOrderEnabled(context) ? View.VISIBLE : View.GONE);
        coloringFloatingActionButton(context, floatingActionButton);

        venues = LoadedData.getVenues(this);

        headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        username = (TextView) headerView.findViewById(R.id.user_name);
        phoneTextView = (TextView) headerView.findViewById(R.id.email);
        pointsLayout = headerView.findViewById(R.id.points_layout);
        pointsNumber = (TextView) headerView.findViewById(R.id.points);
        choiceTitle = (TextView) headerView.findViewById(R.id.header_choice_title);
        BaseAppCompatActivity.coloringPointsLayoutBackground(this, pointsLayout);
        BaseAppCompatActivity.coloringText(this, pointsNumber);
        BaseAppCompatActivity.coloringViewBackground(this, headerView);
        updateFloatingButton(false);

        setUpActionBar();
        setUpDrawerLayout();
        setUpUserViews();
        setUpAbonementView();
        buildGoogleApiClient();

        // On a fresh activity pendingFragment is still null, so a starting fragment is always
        // placed. The order_fragment and geo_push extras lead to the same path.
        if (pendingFragment == null || getIntent().getBooleanExtra("order_fragment", false)
                || getIntent().getBooleanExtra("geo_push", false)) {
            Fragment menuFragment;
            if ("taxopizza".contains("noonoodles")) {
                menuFragment = new SingletoneMenuFragment();
                navigationView.setCheckedItem((R.id.drawer_item_menu));
            } else if (OrderData.getOrderEnabled(context)) {
                menuFragment = getMenuFragment();
            } else {
                menuFragment = new IikoCardFragment();
                navigationView.setCheckedItem((R.id.drawer_item_iikocard));
                setTitle("IikoCard");
            }
            // The initial commit is pushed onto the back stack as well, so the stack starts with
            // one entry. At that count onBackPressed asks to exit instead of popping.
            beginFragmentManagerTransaction(menuFragment, false);
        }

        pushType = getIntent().getIntExtra("push_type", -1);
        extraData = getIntent().getStringExtra("extra_data");
        // Only push_type is removed. The extra_data and push_head extras stay on the intent, and
        // newsPushThread reads push_head directly from it.
        getIntent().removeExtra("push_type");
        Helper.logError("thread", "news push type: " + pushType);

        // The stored-news check is skipped for a news push, so two news dialogs are not stacked
        // over each other at launch.
        if (pushType != 4) {
            Helper.logError("thread", "news thread started");
            new NewsAsyncTask().execute();
        }

        if (pushType == 4) {
            // Fragment transactions and dialogs belong on the main thread.
            runOnUiThread(newsPushThread);
        } else if (pushType == 3) {
            extraData = getIntent().getStringExtra("extra_data");
            FragmentManager fm = getSupportFragmentManager();
            ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();
            // The review dialog cannot be cancelled by back or an outside touch, so the user has
            // to act on it. Its answer comes back through onActivityResult with
            // REVIEW_REQUEST_CODE.
            reviewDialogFragment.setCancelable(false);
            reviewDialogFragment.show(fm, "REVIEW_DIALOG_FRAGMENT");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();

                // getFragments() may return null or a list with null slots, so both are checked
                // before the first entry is used.
                if (fragmentManager.getFragments() == null || fragmentManager.getFragments().get(0) == null) {
                   return;
                }

                // When the stack is empty and the first fragment is the slide pager menu, onResume
                // is called on it by hand so it refreshes after a pop.
                if (fragmentManager.getFragments().get(0) instanceof MenuSlidePagerFragment
                        && fragmentManager.getBackStackEntryCount() == 0){
                   fragmentManager.getFragments()
                            .get(0)
                            .onResume();
                }
            }
        });

        // With an AppsFlyer key, the analytics dimensions are sent from the conversion callback in
        // initAppsflyer. Without one, they are sent right away with whatever source and campaign
        // UserData already holds.
        if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(context))) {
            initAppsflyer();
        } else {
            AnalyticsTracker.sendDimension(context,
                    R.string.appsflyer,
                    UserData.getClientID(context),
                    UserData.getUserPhone(context),
                    UserData.getUserName(context),
                    UserData.getUserMail(context),
                    UserData.getAppsflyerSource(context),
                    UserData.getAppsflyerCampaign(context));
        }
    }

    /**
     * Shows the subscription block in the drawer header only if there are cups left and days
     * remain. For example, 3 cups and 5 days show "x 3" plus the days-left text followed by 5,
     * while 0 cups or 0 days hide the block. It is also called from onDrawerOpened, so the counts
     * refresh each time the drawer opens.
     */
    private void setUpAbonementView() {
        int count = PromoData.getCupsNumber(this);
        int days = PromoData.getDaysNumber(context);
        final RelativeLayout abonementLayout = (RelativeLayout) headerView.findViewById(R.id.abonement_layout);
        // The header layout may not contain this block. In that case nothing happens, including
        // the drawer background coloring below.
        if (abonementLayout != null) {
            if (count == 0 || days <= 0) {
                abonementLayout.setVisibility(View.GONE);
            } else {
                TextView daysView = (TextView) abonementLayout.findViewById(R.id.abonement_info);
                TextView countView = (TextView) abonementLayout.findViewById(R.id.abonement_count);
                countView.setText(String.format("x %d", count));
                Helper.logError("days", "" + PromoData.getDaysNumber(this));
                Helper.logError("count", "" + PromoData.getCupsNumber(this));
                daysView.setText(getString(R.string.days_left) + " " + PromoData.getDaysNumber(this));
                abonementLayout.setVisibility(View.VISIBLE);
            }
            coloringViewBackground(context, findViewById(R.id.drawer_main));
        }
    }

    @Override
    public void OnOrderBasketClick() {
        pendingFragment = new OrderFragment();
        beginFragmentManagerTransaction(pendingFragment, false);
        pendingFragment = null;
    }

    /**
     * Builds a one-item news list from the push body (extraData) and title (push_head), then shows
     * it as a dialog. If either is missing it does nothing. An existing fragment tagged NEWS_TAG
     * is removed in the same transaction, and addToBackStack lets back dismiss the dialog.
     */
    private Thread newsPushThread = new Thread(new Runnable() {
        @Override
        public void run() {
            String extraTitle = getIntent().getStringExtra("push_head");
            if (extraData != null && extraTitle != null) {
                News news = new News(extraData, extraTitle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("NEWS_TAG");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                ArrayList<News> newsArr = new ArrayList<>();
                newsArr.add(news);

                NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(newsArr);
                newsDialogFragment.show(transaction, "share-dialog-fragment-tag");
            }
        }
    });

    @SuppressWarnings("ConstantConditions")
    public void hideIikoDataInNav() {
        username.setText("");
        phoneTextView.setText("");
    }

    /**
     * Fills the drawer header. If module 23's flag is true, the header shows the IikoCard guest's
     * name and phone, but only when a guest exists and is authenticated, and points are always
     * hidden. Otherwise it shows the stored name, the phone with a leading plus, the wallet
     * points, the avatar and the choice title, skipping any empty value so earlier text remains.
     * It is also called from onDrawerOpened.
     */
    private void setUpUserViews() {
        // Casting the module value to Boolean and unboxing it requires module 23 to hold a
        // non-null Boolean.
        if ((Boolean) ModulesData.getModule(context, 23)
                || "taxopizza".equalsIgnoreCase("coffeebean")) {
            Guest guest = UserData.getIikoCardGuest(context);
            if (guest != null && UserData.isIikoCardAuthenticated(this)) {
                username.setText(guest.getName());
                phoneTextView.setText(UserData.getUserPhone(context));
            }
            pointsLayout.setVisibility(View.GONE);
        } else {
            String name = UserData.getUserName(this);
            String phone = UserData.getUserPhone(this);
            String imageUrl = UserData.getUserPic(this);
            if (username != null && !TextUtils.isEmpty(name)) {
                username.setText(name);
            }
            if (phoneTextView != null && !TextUtils.isEmpty(phone)) {
                // Stored phone numbers lack the plus sign. For example, "12345" is shown as
                // "+12345".
                phoneTextView.setText(String.format("+%s", phone));
            }
            // The balance is truncated toward zero by the int cast, so 12.9 shows as 12. A balance
            // below 1 becomes 0 and hides the points block.
            int points = (int) UserData.getWalletBalance(context);
            if (points == 0) {
                pointsLayout.setVisibility(View.GONE);
            } else {
                pointsLayout.setVisibility(View.VISIBLE);
                pointsNumber.setText(Integer.toString(points));
            }
            if ("taxopizza".equalsIgnoreCase("lfr") ||
                    "taxopizza".equalsIgnoreCase("neft")) {
                pointsLayout.setVisibility(View.VISIBLE);
                pointsNumber.setText(Integer.toString(points));
            }
            if (avatar != null && !TextUtils.isEmpty(imageUrl)) {
                // The image is loaded asynchronously and cropped to a circle. The URL is read
                // again from UserData rather than from imageUrl.
                Glide.with(context).load(UserData.getUserPic(this)).fitCenter().bitmapTransform(new CropCircle(context)).into(avatar);
            }
            if (!UserData.getProxyOrCityChoiceTitle(context).isEmpty()) {
                choiceTitle.setText(UserData.getProxyOrCityChoiceTitle(context));
            }
        }
    }

    /**
     * Enabling home as up lets taps on the toolbar's home icon reach onOptionsItemSelected as
     * android.R.id.home, where they either open the drawer or act as back depending on
     * currentState.
     */
    private void setUpActionBar() {
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(context, toolbar);
    }

    /**
     * Animates only when the icon is currently a hamburger. The state is set to arrow either way,
     * so repeated calls never replay the animation.
     */
    private void toggleHamburgerToArrow() {
        if (currentState == STATE_HAMBURGER) {
            toggleAnimation(-TOGGLE_CONST, 1 - TOGGLE_CONST);
        }
        currentState = STATE_ARROW;
    }

    /**
     * The reverse of toggleHamburgerToArrow. It animates only from the arrow state and always
     * leaves the state as hamburger.
     */
    public void toggleArrowToHamburger() {
        if (currentState == STATE_ARROW) {
            toggleAnimation(1 - TOGGLE_CONST, -TOGGLE_CONST);
        }
        currentState = STATE_HAMBURGER;
    }

    /**
     * Calls the toggle's onDrawerSlide with values from `from` to `to` over 500 ms with
     * deceleration. The values arrive offset by 10 and the overridden onDrawerSlide subtracts that
     * offset. For example, 10 to 11 becomes 0 to 1 and turns the icon into an arrow, while 11 to
     * 10 turns it back.
     */
    private void toggleAnimation(float from, float to) {
        final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                mDrawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500L);
        anim.start();
    }

    /**
     * Stores the position as floats, which lose some precision compared with the doubles returned
     * by Location, and requests venues sorted for that point. On success the cached venue list and
     * its size are replaced, and on failure only a log entry and an analytics event are made.
     */
    private void resetLocation(Location location) {
        if (location == null) {
            return;
        }
        UserData.setCurrentLatitude(this, (float) location.getLatitude());
        UserData.setCurrentLongitude(this, (float) location.getLongitude());
        VenuesRequest shopsRequest = new VenuesRequest(this, location.getLatitude(), location.getLongitude(), new Response.Listener<List<Venue>>() {
            public void onResponse(List<Venue> shops) {
                LoadedData.setVenues(context, shops);
                LoadedData.setVenuesSize(context, shops.size());
                AnalyticsTracker.sendEvent(context,
                        R.string.startScreen,
                        "venues_load_success", "");
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Helper.logError("venues request", "shop loading false");
                error.printStackTrace();
                AnalyticsTracker.sendEvent(context,
                        R.string.startScreen,
                        "venues_load_failed", error.getLocalizedMessage());
            }
        });
        VolleyRequestQueue.getInstance(context).add(shopsRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        if (!(getVisibleFragment() instanceof VenuesFragment)) {
            menu.findItem(R.id.action_map).setVisible(false);
        } else {
            menu.findItem(R.id.action_map).setVisible(true);
        }

        if (!(getVisibleFragment() instanceof MenuPageFragment)) {
            // The search item is checked for null before each use, so this works whether or not
            // R.menu.main contains it.
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
        } else {
            if (menu.findItem(R.id.action_search) != null ) {
                menu.findItem(R.id.action_search).setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Scales only vertically (x stays 1) with the pivot at the view's bottom edge, so the view
     * grows or shrinks from the bottom. setFillAfter keeps the final scale after the animation
     * ends.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                1f, 1f,
                startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also connects on resume, so onConnected runs again whenever the client had dropped, and
        // the badge count is refreshed in case the order changed on another screen.
        mGoogleApiClient.connect();
        updateFloatingButton(false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        // Forwards every result to each attached fragment first, because results from their own
        // requests come back through the activity. Null slots in the fragment list are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, responseCode, data);
            }
        }

        // Acts only on a review result with response code 1 and data attached. Missing ratings
        // default to 1.0. The push's extraData is sent along with the ratings and comment, and the
        // outcome is reported by both an analytics event and a toast.
        if (requestCode == ReviewDialogFragment.REVIEW_REQUEST_CODE && responseCode == 1 && data != null) {
            final float reviewRatingFood = data.getFloatExtra("REVIEW_RATING_FOOD", 1.0f);
            final float reviewRatingService = data.getFloatExtra("REVIEW_RATING_SERVICE", 1.0f);
            final String comment = data.getStringExtra("REVIEW_COMMENT");
            ReviewPostRequest reviewPostRequest = new ReviewPostRequest(context, extraData, reviewRatingFood, reviewRatingService, comment, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    AnalyticsTracker.sendEvent(context,
                            R.string.reviewScreen,
                            "send_review_ok",
                            "food: " + reviewRatingFood +
                                    ", service: " + reviewRatingService +
                                    ", comment: " + comment);
                    Toast.makeText(context, getString(R.string.thank_you_for_review), Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AnalyticsTracker.sendEvent(context,
                            R.string.reviewScreen,
                            "send_review_failed",
                            "food: " + reviewRatingFood +
                                    ", service: " + reviewRatingService +
                                    ", comment: " + comment);
                    Toast.makeText(context, getString(R.string.internetFailed), Toast.LENGTH_SHORT).show();
                }
            });
            // The request is tagged with this activity, so it can be found in the shared Volley
            // queue by that tag.
            reviewPostRequest.setTag(context);
            VolleyRequestQueue.getInstance(context).add(reviewPostRequest);
        }
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home button is shared. In hamburger state it opens the drawer, and in arrow
            // state it behaves like the back button, including the title and back-stack handling
            // there.
            case android.R.id.home:
                if (currentState == STATE_HAMBURGER) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    onBackPressed();
                }
                return true;
            case R.id.action_map:
                AnalyticsTracker.sendEvent(context,
                        R.string.venuesScreen,
                        "all_venues_show", "");
                Intent intent = new Intent(context, AllVenuesActivity.class);
                // The default transition is turned off and replaced by the left-slide animation
                // set right after startActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.stay);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void beginFragmentManagerTransaction(final Fragment fragment, final boolean addToBackStack) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(getTitle().toString())
                    .commit();

            // Basket button rule: it is hidden when ordering is off, and otherwise shown unless
            // the new fragment is one of the listed screens or pendingFragment is a Platius,
            // Settings or news-and-promos screen. For example, picking Settings in the drawer sets
            // pendingFragment to it, and the commit from onDrawerClosed hides the button.
            if (!OrderData.getOrderEnabled(context)) {
                floatingActionButton.hide();
            } else if (!(fragment instanceof OrderFragment) &&
                    !(fragment instanceof SubscriptionFragment) &&
                    !("taxopizza".contains("noonoodles")) &&
                    !(pendingFragment instanceof PlatiusFragment) &&
                    !(pendingFragment instanceof SettingsFragment) &&
                    !(pendingFragment instanceof NewsAndPromosSlidePagerFragment) &&
                    !(fragment instanceof PromoFragment) &&
                    !(fragment instanceof SingleNewsFragment) &&
                    !(fragment instanceof ElephantLoyaltyFragment) &&
                    !(fragment instanceof VenuesFragment)) {
                floatingActionButton.show();
            } else {
                floatingActionButton.hide();
            }
        }
    }

    @Override
    public void beginFragmentManagerTransaction(final Fragment fragment, final boolean addToBackStack, boolean arrowMode) {
        if (arrowMode) {
            toggleHamburgerToArrow();
        } else {
            toggleArrowToHamburger();
        }
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(getTitle().toString())
                    .commit();
            if (!OrderData.getOrderEnabled(context)) {
                floatingActionButton.hide();
            } else if (!(fragment instanceof OrderFragment) &&
                    !(fragment instanceof SubscriptionFragment) &&
                    !("taxopizza".contains("noonoodles")) &&
                    !(pendingFragment instanceof PlatiusFragment) &&
                    !(pendingFragment instanceof SettingsFragment) &&
                    !(pendingFragment instanceof NewsAndPromosSlidePagerFragment) &&
                    !(fragment instanceof PromoFragment) &&
                    !(fragment instanceof SingleNewsFragment) &&
                    !(fragment instanceof ElephantLoyaltyFragment) &&
                    !(fragment instanceof VenuesFragment)) {
                floatingActionButton.show();
            } else {
                floatingActionButton.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            String newTitle;
            // The title comes from the entry that ends up on top after the pop. With entries [A,
            // B, C] the count is 3, so entry 1 (B) is used. With [A, B] the count is 2, so entry 0
            // (A) is used, and because that is the root screen the icon returns to a hamburger and
            // the basket button comes back if ordering is on.
            if (fragmentManager.getBackStackEntryCount() > 2) {
                newTitle = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
            } else {
                newTitle = fragmentManager.getBackStackEntryAt(0).getName();
                toggleArrowToHamburger();
                if (OrderData.getOrderEnabled(context)) {
                    floatingActionButton.show();
                }
            }
            fragmentManager.popBackStack();
            // These checks compare the restored title with fixed literals, not with string
            // resources, to decide whether the map and search actions are shown. This relies on
            // onCreateOptionsMenu having already set menu.
            if (newTitle.equals("Заведения")) {
                menu.findItem(R.id.action_map).setVisible(true);
            } else {
                menu.findItem(R.id.action_map).setVisible(false);
            }
            if (newTitle.equals("Меню")) {
                if (menu.findItem(R.id.action_search) != null) {
                    menu.findItem(R.id.action_search).setVisible(true);
                }
            } else {
                if (menu.findItem(R.id.action_search) != null) {
                    menu.findItem(R.id.action_search).setVisible(false);
                }
            }
            setTitle(newTitle);
            searchByMenuItemAndSetChecked(newTitle);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(getString(R.string.confirm_exit));
            alertDialogBuilder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton(
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }
            );
            alertDialogBuilder.show();
        }
    }

    /**
     * Checks the drawer item whose string resource equals the restored title. A title with no
     * match leaves the current check unchanged. The shadow view is shown by default and hidden
     * only for the menu and actions titles.
     */
    private void searchByMenuItemAndSetChecked(String title) {
        View view = findViewById(R.id.shadow);
        view.setVisibility(View.VISIBLE);

        if (title.equals(getString(R.string.menuTitle))) {
            view.setVisibility(View.GONE);
            navigationView.setCheckedItem(R.id.drawer_item_menu);
        } else if (title.equals(getString(R.string.coffeeShops))) {
            navigationView.setCheckedItem(R.id.drawer_item_venues);
        } else if (title.equals(getString(R.string.profile))) {
            navigationView.setCheckedItem(R.id.drawer_item_profile);
        } else if (title.equals(getString(R.string.changeCompany))) {
            navigationView.setCheckedItem(R.id.drawer_item_change_company);
        } else if (title.equals(getString(R.string.present))) {
            navigationView.setCheckedItem(R.id.drawer_item_present);
        } else if (title.equals(getString(R.string.history))) {
            navigationView.setCheckedItem(R.id.drawer_item_history);
        } else if (title.equals(getString(R.string.actions))) {
            view.setVisibility(View.GONE);
            navigationView.setCheckedItem(R.id.drawer_item_actions);
        } else if (title.equals(getString(R.string.promocode))) {
            navigationView.setCheckedItem(R.id.drawer_item_promocode);
        } else if (title.equals(getString(R.string.platius_white_label))) {
            navigationView.setCheckedItem(R.id.drawer_item_platius_white_label);
        } else if (title.equals(getString(R.string.subscription))) {
            navigationView.setCheckedItem(R.id.drawer_item_subscription);
        } else if (title.equals(getString(R.string.writeToUs))) {
            navigationView.setCheckedItem(R.id.drawer_item_feedback);
        } else if (title.equals(getString(R.string.platius))) {
            navigationView.setCheckedItem(R.id.drawer_item_platius);
        } else if (title.equals(getString(R.string.settings))) {
            navigationView.setCheckedItem(R.id.drawer_item_settings);
        }
    }

    @Override
    public void updateFloatingButton(Boolean withAnimation) {
        if ((withAnimation) && (!floatingActionButtonAnimationSet.isRunning())) {

            ObjectAnimator ofFloatX = ObjectAnimator.ofFloat(floatingActionButton, "scaleX",  1.15f);
            ObjectAnimator ofFloatY = ObjectAnimator.ofFloat(floatingActionButton, "scaleY",  1.15f);
            ObjectAnimator ofFloatX2= ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 1f);
            ObjectAnimator ofFloatY2= ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 1f);

            floatingActionButtonAnimationSet.play(ofFloatX).with(ofFloatY);
            floatingActionButtonAnimationSet.play(ofFloatY2).after(ofFloatX);
            floatingActionButtonAnimationSet.play(ofFloatY2).with(ofFloatX2);

            floatingActionButtonAnimationSet.setInterpolator(new DecelerateInterpolator(1.5f));
            floatingActionButtonAnimationSet.setDuration(100);
            floatingActionButtonAnimationSet.start();
        }

        int numberOfItems = 0;
        CurrentOrder currentOrder = StaticData.getInstance().getOrder();
        if (currentOrder != null) {
            numberOfItems = currentOrder.getCount();
        }

        // The badge is a 24 by 24 pixel bitmap, which is the size createMarkerIcon's font sizes
        // and baselines are set for.
        Drawable counterBadge = createMarkerIcon(getResources().getDrawable(R.drawable.ic_add_shopping_cart_24dp), String.valueOf(numberOfItems), 24, 24);
        floatingActionButton.setImageDrawable(counterBadge);
        // Tapping the button always opens OrderActivity. The listener is replaced on every call.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderActivity.class);
                startActivity(intent);
            }
        });

        if (!OrderData.getOrderEnabled(context)) {
            floatingActionButton.hide();
        }
    }

    @Override
    public void showSnackbar(Snackbar snackbar) {
        // Keeps the last snackbar shown through this callback so that later drawer choices can
        // dismiss it.
        this.snackbar = snackbar;
        snackbar.show();
    }

    @Override
    public View getRootView() {
        return coordinatorLayout;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menu != null) {
            menu.findItem(R.id.action_map).setVisible(false);
        }
        // Cleared first so that items which open a dialog or another activity leave nothing for
        // onDrawerClosed to commit.
        pendingFragment = null;
        boolean needToChecked = true;
        addToBackStack = false;

        switch (menuItem.getItemId()) {
            case R.id.drawer_item_actions:
                pendingFragment = new NewsAndPromosSlidePagerFragment();
                addToBackStack = true;
                break;
            // Opens the company chooser with CLEAR_TOP and finishes this activity, so nothing is
            // committed afterwards.
            case R.id.drawer_item_change_company: {
                Intent proxyIntent = new Intent(context, ProxyActivity.class);
                proxyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(proxyIntent);
                finish();
                break;
            }
            // Items that open a dialog set needToChecked to false, so the drawer's checked item
            // and the toolbar title stay on the screen the user was already on.
            case R.id.drawer_item_change_venue:
                needToChecked = false;
                ChooseVenueDialogFragment fragment = ChooseVenueDialogFragment.newInstance(this);
                fragment.show(getSupportFragmentManager(), "choose-venue-dialog-fragment-tag");
                break;
            case R.id.drawer_item_elephant_loyalty:
                pendingFragment = new ElephantLoyaltyFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_feedback:
                // The list is copied into an array because EXTRA_CC takes a String array. Each
                // company address is added as a CC recipient.
                List<String> mailsList = CompanyData.getEmails(context);
                String[] emails = new String[mailsList.size()];
                int n = 0;
                while (n < mailsList.size()) {
                    emails[n] = mailsList.get(n);
                    n++;
                }
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support+" +
                                Finals.BASE_URL.substring(7,
                                        Finals.BASE_URL.indexOf(".")) +
                                "@support.example", null));
                mailIntent.putExtra(Intent.EXTRA_CC, emails);
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
                mailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    startActivity(mailIntent);
                    overridePendingTransition(R.anim.left, R.anim.stay);
                } catch (ActivityNotFoundException exception) {
                    Helper.toast(context, getString(R.string.noMailClient));
                }
                AnalyticsTracker.sendEvent(context,
                        R.string.menuScreen,
                        "write_to_us_show", "");
                break;
            case R.id.drawer_item_history:
                pendingFragment = new HistoryOrdersFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_iiko_promos:
                pendingFragment = new PromosFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_iikocard:
                pendingFragment = new IikoCardFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_menu:
                if ("taxopizza".contains("noonoodles")) {
                    pendingFragment = new SingletoneMenuFragment();
                } else {
                    pendingFragment = getMenuFragment();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_namespace:
                needToChecked = false;
                ChangeNamespaceDialogFragment.instance().show(getSupportFragmentManager(), "CHANGENMSPCMZFK");
                break;
            case R.id.drawer_item_platius:
                pendingFragment = new PlatiusFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_platius_white_label:
                pendingFragment = new PlatiusWhiteLabelFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_present:
                pendingFragment = new PresentsFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_profile:
                pendingFragment = new IikoUserProfileFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_promocode:
                pendingFragment = new PromoCodeFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_reference:
                pendingFragment = new ReferenceFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_settings:
                pendingFragment = new SettingsFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_share:
                needToChecked = false;
                ShareDialogFragment.newInstance().show(getSupportFragmentManager(), "share-dialog-fragment-tag");
                break;
            case R.id.drawer_item_subscription:
                pendingFragment = new SubscriptionFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_venues:
                menu.findItem(R.id.action_map).setVisible(true);
                pendingFragment = new VenuesFragment();
                addToBackStack = true;
                break;
            case R.id.drawer_item_delivery_conditions:
                needToChecked = false;
                // Takes the first Section from module 14, opens its URL in a web-view dialog and
                // logs its title as an analytics event.
                Section section = ((List<Section>) ModulesData.getModule(this, 14)).get(0);
                Helper.dialogWebView(this, section.getUrl(), getLayoutInflater());
                AnalyticsTracker.sendEvent(this,
                        R.string.settingsScreen,
                        section.getTitle(), "");
                break;
            default:
                return false;
        }

        // The title is set before the drawer closes. The commit in onDrawerClosed therefore names
        // its back-stack entry with this new title, which is the title onBackPressed restores
        // later.
        if (needToChecked) {
            navigationView.setCheckedItem(menuItem.getItemId());
            setTitle(menuItem.getTitle());
        }
        drawerLayout.closeDrawers();

        // Hides the search action unless the pending screen is the slide pager menu.
        // onCreateOptionsMenu and onBackPressed show it again where it applies.
        if (menu != null && !(pendingFragment instanceof MenuSlidePagerFragment)) {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                if (item.isVisible()) {
                    item.setVisible(false);
                }
            }
        }

        return true;
    }

    /**
     * Builds the drawer's item visibility from modules, company flags and ordering state, then
     * installs the toggle that commits pending fragments on close. Later calls can override
     * earlier ones. For example, the IikoCard block near the end hides items such as Platius,
     * share and promocode even if they were turned on above.
     */
    public void setUpDrawerLayout() {
        coloringNavigationViewItems(context, navigationView);
        // Any non-null module 0 value makes the subscription item visible. The item is never
        // hidden here, so its default comes from the menu resource.
        Object subscriptionModule = ModulesData.getModule(context, 0);
        if (subscriptionModule != null) {
            navigationView.getMenu().findItem(R.id.drawer_item_subscription).setVisible(true);
        }
        boolean hasIikoCard = (Boolean) ModulesData.getModule(context, 23);
        navigationView.getMenu().findItem(R.id.drawer_item_menu).setVisible(OrderData.getOrderEnabled(context));
        Helper.logDebug("ORDER_ENABLE", "Flag: " + OrderData.getOrderEnabled(context));
        if ("taxopizza".equalsIgnoreCase("cosmotheca") ||
                "taxopizza".contains("coffee_automatization") ||
                "com.jalrafen.taxopizza".equalsIgnoreCase("cosmotheca") ||
                "taxopizza".equalsIgnoreCase("pizzapaolo") ||
                "com.jalrafen.taxopizza".contains("coffee_automatization")) {
            navigationView.getMenu().findItem(R.id.drawer_item_platius).setVisible(true);
        }
        if (!"taxopizza".equalsIgnoreCase("cruassan")) {
            navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);
        }
        if (AppConfigData.getHaveCompanies(context)) {
            navigationView.getMenu().findItem(R.id.drawer_item_change_company).setVisible(true);
        }
        if ("taxopizza".equalsIgnoreCase("lfr")) {
            navigationView.getMenu().findItem(R.id.drawer_item_delivery_conditions).setVisible(true);
        }
        if ("taxopizza".equalsIgnoreCase("krispykreme")) {
            navigationView.getMenu().findItem(R.id.drawer_item_reference).setVisible(true);
        }
        navigationView.getMenu().findItem(R.id.drawer_item_platius_white_label).setVisible(ModulesData.hasModule(context, 15) &&
                !"taxopizza".equalsIgnoreCase("pizzapaolo"));
        navigationView.getMenu().findItem(R.id.drawer_item_share).setVisible(CompanyData.getShareInvitationFlag(context));
        navigationView.getMenu().findItem(R.id.drawer_item_promocode).setVisible(CompanyData.getPromoCodeActive(this));
        navigationView.getMenu().findItem(R.id.drawer_item_present).setVisible(CompanyData.getShareGiftFlag(this));
        navigationView.getMenu().findItem(R.id.drawer_item_namespace).setVisible(false);
        navigationView.getMenu().findItem(R.id.drawer_item_elephant_loyalty).setVisible(ModulesData.hasModule(context, 27));

        // The venues item is shown when there are more than one cached venue or when IikoCard mode
        // is active. With a single venue it keeps its default visibility from the menu resource.
        if (venues.size() > 1 || hasIikoCard || "taxopizza".equalsIgnoreCase("coffeebean")) {
            navigationView.getMenu().findItem(R.id.drawer_item_venues).setVisible(true);
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }

        if (hasIikoCard || "taxopizza".equalsIgnoreCase("coffeebean")) {
            navigationView.getMenu().findItem(R.id.drawer_item_iikocard).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_profile).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_platius).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_change_company).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_platius_white_label).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_promocode).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_present).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_namespace).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_history).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_actions).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_settings).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_iiko_promos).setVisible(false);
            // Every color string from the IikoCard settings must be parseable by Color.parseColor,
            // which throws IllegalArgumentException on an unknown format.
            navigationView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getNavigationPanelColor(context)));
            // ColorStateList uses the first state set that matches. Disabled items are matched
            // first, then checked and pressed items get the active color, and the plain enabled
            // entry catches the rest with the unselected color. Moving enabled higher in the list
            // would hide the checked color.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] colors = new int[]{
                    Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)),
                    Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)),
                    Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)),
                    Color.parseColor(AppConfigData.IikoCardSettings.getUnselectedButtonColor(context))
            };
            ColorStateList iikoColorStateList = new ColorStateList(states, colors);
            navigationView.setItemTextColor(iikoColorStateList);
            navigationView.setItemIconTintList(iikoColorStateList);
            toolbar.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getHeaderColor(context)));
            if (toolbar.getNavigationIcon() != null) {
                DrawableCompat.setTint(toolbar.getNavigationIcon(), Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            }
            headerView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getNavigationPanelColor(context)));
        }
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The toggle connects the drawer to the activity. Closing commits the choice from
        // onNavigationItemSelected, so the fragment swap happens after the close animation.
        // Opening refreshes the header user data and subscription block.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                Helper.logError("drawer_closed", "close");
                Helper.logError("drawer_closed", "addToBackStack: " + addToBackStack);
                if (pendingFragment != null) {
                    beginFragmentManagerTransaction(pendingFragment, addToBackStack);
                    pendingFragment = null;
                    Helper.logError("drawer_closed", "fragment");
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setUpUserViews();
                setUpAbonementView();
            }

            // Only the shifted offsets from toggleAnimation move the icon; real drawer slides are ignored
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                slideOffset += TOGGLE_CONST;
                if (slideOffset < 0 || slideOffset > 1) {
                    return;
                }
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.post(new Runnable() {
            public void run() {
            }
        });
        // Registered as the drawer's listener, so the open, close and slide callbacks above are
        // called. syncState then sets the icon from the drawer's current open or closed state.
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * RGB_565 uses 16 bits per pixel and has no alpha channel.
     */
    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            GeoPushInfo module = ((GeoPushInfo) ModulesData.getModule(context, 5));
            if (module != null) {
                AnalyticsTracker.sendEvent(context,
                        R.string.geoPushScreen,
                        "geo_push_on_success",
                        String.valueOf((System.currentTimeMillis() - module.getLastOrderTimestamp() * 1000L) / DateUtils.DAY_IN_MILLIS));
            }
        } else {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }

            if (ModulesData.hasModule(context, 5)) {
                AnalyticsTracker.sendEvent(context,
                        R.string.geoPushScreen,
                        "geo_push_on_fail",
                        String.valueOf(gpsEnabled));
            }
        }
    }

    @Override
    public void onVenueClick(int adapterPosition, Venue venue) {
        AnalyticsTracker.sendEvent(context,
                R.string.venuesScreen,
                "venue_show",
                venue.getId() + ", " + adapterPosition);
        Intent intent = new Intent(context, VenueInformationActivity.class);
        intent.putExtra("venue", (Parcelable) venue);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        updateLocation();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public String onNewIntentCallback(Intent intent) {
        onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            return data.substring(data.lastIndexOf("/") + 1);
        } else {
            return "";
        }
    }

    @Override
    public void onPermissionNotAsked(int requestCode) {
        if (requestCode == PermissionManager.PERMISSIONS_REQUEST_SDCARD) {
            ShareDialogFragment instance = ShareDialogFragment.newInstance();
            instance.show(getSupportFragmentManager(), "share-dialog-fragment-tag");
        }
    }

    @Override
    public void itemClick() {
        clearBackStack();
        beginFragmentManagerTransaction(getMenuFragment(), false);
        navigationView.setCheckedItem((R.id.drawer_item_menu));
        setTitle(R.string.menuTitle);
    }

    /**
     * Menu mode 0 builds a MenuPageFragment from the loaded menu data. Any other value uses the
     * swipeable MenuSlidePagerFragment.
     */
    private Fragment getMenuFragment() {
        int menuMode = AppConfigData.getMenuMode(context);
        if (menuMode == 0) {
            return MenuPageFragment.newInstance(LoadedData.getMenu(this).getMenu());
        } else {
            return new MenuSlidePagerFragment();
        }
    }

    /**
     * Pops everything from the first entry upward, inclusive, in one call, leaving the stack
     * empty. popBackStack is queued and runs later, not immediately.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Appsflyer related stuff
     */
    private void initAppsflyer() {
        Helper.logDebug("AppsFlyer_d", "Initialised");
        // Starts tracking with the configured key, then registers the conversion listener and sets
        // the currency code. Only install conversion data is stored, while the other callbacks
        // only write to the log.
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), AppConfigData.Keys.getAppsflyerKey(context));
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Helper.logDebug("AppsFlyer_d", "onInstallConversionDataLoaded: " + conversionData.toString());
                try {
                    // The raw media_source and campaign values are saved, even when null. Only the
                    // event text falls back, to af_status for the source and to the string "null"
                    // for the campaign.
                    String source = conversionData.get("media_source");
                    UserData.setAppsflyerSource(context, source);
                    String campaign = conversionData.get("campaign");
                    UserData.setAppsflyerCampaign(context, campaign);
                    source = source == null ? conversionData.get("af_status") : source;
                    campaign = campaign == null ? "null" : campaign;
                    AnalyticsTracker.sendEvent(context, R.string.appsflyer, "appsflyer_installed", String.format("%s %s", source, campaign));
                    AnalyticsTracker.sendDimension(context, R.string.appsflyer, UserData.getClientID(context), UserData.getUserPhone(context), UserData.getUserName(context), UserData.getUserMail(context), UserData.getAppsflyerSource(context), UserData.getAppsflyerCampaign(context));
                } catch (NullPointerException e) {
                    Helper.logDebug("AppsFlyer_d", "EXCEPTION");
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Helper.logDebug("AppsFlyer_d", "onInstallConversionFailure: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> appsData) {
                Helper.logDebug("AppsFlyer_d", "onAppOpenAttribution: " + appsData.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                Helper.logDebug("AppsFlyer_d", "onAttributionFailure: " + s);
            }
        });
        AppsFlyerLib.getInstance().setCurrencyCode("RUB");
    }

    /**
     * Filters stored news off the main thread and shows the result as one dialog on the main
     * thread. A news item is included when repeatEvery is positive, startCount is a multiple of
     * it, showedTimes is below repeatCount and it has not been shown this session.
     */
    class NewsAsyncTask extends AsyncTask<Void, Void, ArrayList<News>> {
        @Override
        protected ArrayList<News> doInBackground(Void... voids) {
            ArrayList<News> newsArr = new ArrayList<>();
            List<News> news = NewsDatabase.readAllNews(getApplicationContext());
            if (!news.isEmpty()) {
                for (int i = 0; i < news.size(); i++) {
                    News theChosenOne = news.get(i);
                    // repeatEvery is checked for a positive value before the modulo, so a value of
                    // 0 cannot cause a division by zero. For example, with repeatEvery 3 and
                    // repeatCount 2, startCount 6 with showedTimes 1 qualifies, while startCount
                    // 7, or showedTimes 2, does not.
                    if (theChosenOne.getRepeatEvery() > 0 && theChosenOne.getStartCount() % theChosenOne.getRepeatEvery() == 0 &&
                            theChosenOne.getShowedTimes() < theChosenOne.getRepeatCount()) {
                        if (!theChosenOne.isShowedInThisSession()) {
                            newsArr.add(theChosenOne);
                        }
                    }
                }
            }
            return newsArr;
        }

        @Override
        protected void onPostExecute(ArrayList<News> newsArr) {
            super.onPostExecute(newsArr);
            // Showing the dialog can throw if the activity's state has already been saved. Any
            // exception is printed and the dialog is skipped.
            try {
                if (newsArr.size() > 0) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("NEWS_TAG");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);

                    NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(newsArr);
                    newsDialogFragment.show(transaction, "share-dialog-fragment-tag");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first non-null fragment that is visible, in fragment-manager order, or null if
     * none is. onCreateOptionsMenu uses it to decide which actions to show.
     */
    private Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible() )
                return fragment;
        }
        return null;
    }
}
