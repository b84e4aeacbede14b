/*
 * Shows one product, from the menu or from the gifts, with its title, picture, weight or volume,
 * nutrients, price and modifiers, and lets the user either add it to the shared current order or
 * edit an item that is already in that order. onCreate binds the views and then passes the
 * launching intent to onNewIntent. That method either looks up a deep-linked product id in the
 * loaded menu or takes the product from intent extras, and then builds the views and the action
 * bar. Modifier picks made in bottom sheets are redrawn by setUpContainer; in edit mode it also
 * writes the rebuilt item back into the order held by StaticData. The activity reports the product
 * view to the App Indexing API between onStart and onStop, and when module 10 is on it requests
 * per-venue remainders and shows them in a list dialog.
 */
package com.jalrafen.coffee_automatization.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.GroupModifierMultipleRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RemaindersRequest;
import com.jalrafen.coffee_automatization.util.ChoiceThread;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the success and error listener for RemaindersRequest, so onResponse and
 * onErrorResponse below receive the remainders results.
 */
public class ProductActivity extends BaseAppCompatActivity implements Response.ErrorListener, Response.Listener<List<Remainder>>  {

    private static final String TAG = ProductActivity.class.getName();

    private TextView productsAndNumberTextView;
    private ImageView productImageView, basketIconView;
    private TextView descriptionTextView, modifierTitle, titleTextView, weightTextView,
            noItemsTextView, numberOfItemsTextView, energyTextView, fiberTextView, fatTextView, carbohydrateTextView;
    private Button priceButton, remindersButton;
    private LinearLayout containerView;
    private ProgressDialog progressDialog;

    private Context mContext;

    private View upDivider;
    private Toolbar toolbar;

    /**
     * isFromOrder is set when the intent carries PRODUCT_FROM_ORDER (editing an order item);
     * isGiftsScreen when it has a "gifts" extra, so the product comes from gifts data; appIndexing
     * when the screen was opened by an ACTION_VIEW deep link, which changes how back navigation
     * works.
     */
    private boolean isFromOrder, isGiftsScreen, appIndexing;

    private View basketView, rootView, bottomView;
    /**
     * Reference to the order kept by StaticData, fetched when the product is set up; if it is
     * null, the add handler creates a new order and stores it back.
     */
    private CurrentOrder order;
    /**
     * The product on screen. Modifier selections live on this object, so the modifier adapters and
     * setUpContainer all read and change the same instance.
     */
    private Product product;
    /**
     * Order item being edited; its id selects the menu or gift product, and its single and group
     * modifiers are copied onto that product.
     */
    private CurrentOrderItem itemFromOrder;
    private int modifierPosition;

    /**
     * Venues are loaded once in onCreate and handed to RemaindersAdapter together with each
     * remainders response.
     */
    private List<Venue> venueList;
    private GoogleApiClient mClient;
    private VolleyRequestQueue queue;

    /**
     * Base deep-link URI. onStart and onStop append the product id as the last path segment;
     * onNewIntent reads the id back as the text after the last slash of the incoming data.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.example.shop/http/shop.example/products/");

    @Override
    public void onStart() {
        super.onStart();
        if(product!=null){
            mClient.connect();
            // For a product with id "42", the action URI is the base URI with "42" appended as a
            // final path segment.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    product.getTitle(), BASE_APP_URI.buildUpon().appendPath(product.getId()).build());

            Helper.logError("uri",BASE_APP_URI.toString());
            // The result is only logged; a failure changes nothing on screen.
            AppIndex.AppIndexApi.start(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view successfully.");
                    }else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."+ status.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so later lookups such as the modifiers list and the up divider
        // can search it directly.
        rootView = getLayoutInflater().inflate(R.layout.fragment_product, null);
        setContentView(rootView);

        remindersButton = (Button) findViewById(R.id.remainders_button);
        productImageView = (ImageView) findViewById(R.id.product_image);
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.product_description);
        weightTextView = (TextView) findViewById(R.id.product_weight);
        priceButton = (Button) findViewById(R.id.price_button);
        upDivider = rootView.findViewById(R.id.up_divider);
        containerView = (LinearLayout) findViewById(R.id.container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        basketView = findViewById(R.id.basket);
        noItemsTextView = (TextView) findViewById(R.id.product_title);
        productsAndNumberTextView = (TextView) findViewById(R.id.price_and_number);
        numberOfItemsTextView = (TextView) findViewById(R.id.points);
        pointsView = findViewById(R.id.points_layout);
        basketIconView = (ImageView) findViewById(R.id.icon);
        bottomView = findViewById(R.id.bottom);

        energyTextView = (TextView) findViewById(R.id.fragment_product_energy);
        fiberTextView = (TextView) findViewById(R.id.fragment_product_fiber);
        fatTextView = (TextView) findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = (TextView) findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = (LinearLayout) findViewById(R.id.fragment_product_composition);
        ffcDivider = findViewById(R.id.dividerFat);
        selectedModifiersDivider = findViewById(R.id.selectedModifiersDivider);

        // Tapping the basket count opens the order screen.
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });

        // The context and the venue list must be ready before onNewIntent, which uses mContext for
        // menu, gift and shop lookups.
        mContext = this;
        venueList = LoadedData.getVenues(mContext);
        queue = VolleyRequestQueue.getInstance(mContext);

        // Read before onNewIntent because setUpProduct picks the gifts source or the menu source
        // by this flag.
        isGiftsScreen = getIntent().hasExtra("gifts");
        if ("sampleclient".contains("otherclient")) {
            bottomView.setVisibility(View.VISIBLE);
            basketView.setVisibility(View.VISIBLE);
        }
        updateFloatingButton();

        // One progress dialog is reused for every remainders request; onDestroy dismisses it if it
        // is still showing.
        progressDialog = new ProgressDialog(this.mContext);

        // The client is only built here; onStart connects it and onStop disconnects it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        // The launching intent goes through onNewIntent, so a first launch and a later delivered
        // intent share one setup path.
        onNewIntent(getIntent());

        // module 10: product remainders in venues
        if (ModulesData.hasModule(mContext, 10)) {
            remindersButton.setVisibility(View.VISIBLE);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(mContext,R.string.productScreen, "remainders_button_clicked", product.getId());
                    // The tag is this click listener, the same object on every click, so a
                    // repeated tap cancels any pending remainders request before queuing a new
                    // one.
                    queue.cancelAll(this);
                    RemaindersRequest remaindersRequest = new RemaindersRequest(mContext, product.getId(), ProductActivity.this, ProductActivity.this);
                    remaindersRequest.setTag(this);
                    queue.add(remaindersRequest);
                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    // Cancelling the progress dialog cancels the request by its tag, so Volley
                    // will not deliver its response and the list dialog does not open.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            queue.cancelAll(remaindersRequest.getTag());
                            AnalyticsTracker.sendEvent(mContext,R.string.productScreen, "remainders_loading_canceled", product.getId());
                        }
                    });
                    progressDialog.show();
                }
            });
        }

        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_failure", product.getId());
        error.printStackTrace();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(List<Remainder> response) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_success", product.getId());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext,R.string.productScreen, "remainders_popup_show", product.getId());
        View convertView = getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listView = (ListView) convertView
                .findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new RemaindersAdapter(mContext, venueList, response));
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The adapter's getItem must return a Venue; the chosen venue opens
                        // VenueInformationActivity.
                        Venue venue = (Venue) parent
                                .getAdapter().getItem(position);
                        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", venue.getId() + ", " + position);
                        Intent intent = new Intent(mContext, VenueInformationActivity.class);
                        // The cast selects the Parcelable overload of putExtra.
                        intent.putExtra("venue", (android.os.Parcelable) venue);
                        startActivity(intent);
                        overridePendingTransition(R.anim.left, R.anim.stay);
                    }
                });
        // Fires only when the dialog is cancelled, for example by back or an outside tap, not when
        // a venue is chosen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_closed", product.getId());
            }
        });
        builder.setCancelable(true)
                .setView(convertView);
        builder.show();
    }

    @Override
    public void onStop() {
        if (product!=null){
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    product.getTitle(), BASE_APP_URI.buildUpon().appendPath(product.getId()).build());
            AppIndex.AppIndexApi.end(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view end successfully.");
                    }else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."+ status.toString());
                    }
                }
            });
            mClient.disconnect();
            super.onStop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man", "yo");
            // For data ending in "/products/abc" the id is "abc"; data with no slash gives
            // lastIndexOf -1, so the whole string is used.
            String productId = data.substring(data.lastIndexOf("/") + 1);
            product = setUpProduct(productId);
            // A link to a product the menu does not have leaves nothing to show.
            if (product == null) {
                finish();
                return;
            }
            appIndexing=true;
            // This route skips setUpProduct(), which normally sets the toolbar and the order, so
            // both are fetched here before setUpViews and setUpActionBar.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            order = StaticData.getInstance().getOrder();
            setTitle(product.getTitle());
            setUpViews();
            setUpActionBar();
        } else {
            appIndexing=false;
            // Only in edit mode is the order item read, since findProductById and the gift lookup
            // match against its id.
            isFromOrder = intent.hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }
            // Order matters: setUpViews reads the product and order that setUpProduct sets, and
            // setUpActionBar needs the toolbar set there.
            setUpProduct();
            setUpViews();
            setUpActionBar();
        }
    }

    /**
     * Searches the items of every category, subcategories included, and returns the first product
     * whose id matches, or null if none does.
     */
    private Product setUpProduct(String productId){
        return OrderHistoryModifier.findProduct(productId, LoadedData.getMenu(mContext).getMenu());
    }
    /**
     * Searches subcategories depth first, then this category's own items. A match takes the edited
     * item's modifiers. The return only leaves the current call, so the search continues in other
     * categories and the last match found is kept. Requires itemFromOrder to be set.
     */
    void findProductById(Category category) {
        if (category.getCategories().size() > 0) {
            for (Category category1 : category.getCategories()) {
                findProductById(category1);
            }
        }

        for (Product product1 : category.getItems()) {
            if (product1.getId().equals(itemFromOrder.getItemID())) {
                product = product1;
                product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                return;
            }
        }
    }

    /**
     * Finds the product from one of four sources: a menu match or a gift match for an edited order
     * item, a parcel from the menu, or a gift by position.
     */
    private void setUpProduct() {
        if (isFromOrder) {
            List<Category> categories = LoadedData.getMenu(getApplicationContext()).getMenu();
            if (!isGiftsScreen) {
                for (Category category : categories) {
                    findProductById(category);
                }
            } else {
                // Every gift is checked without stopping, so if several gifts share the id the
                // last one is used.
                List<Product> productsGift = LoadedData.getGifts(mContext);
                for (Product product : productsGift) {
                    if (product.getId().equals(itemFromOrder.getItemID())) {
                        this.product = product;
                        this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }
            }

        } else {
            if (!isGiftsScreen) {
                product = getIntent().getParcelableExtra("PRODUCT_FROM_MENU");
            } else {
                // The gift is picked by its index in the loaded gifts list; a missing "gifts_pos"
                // extra means the first gift.
                product = LoadedData.getGifts(mContext).get(getIntent().getIntExtra("gifts_pos", 0));
            }
        }

        // Sorts the product's own single-modifier list in place, ascending by getOrder; for orders
        // 3 and 1 the comparator returns 1, so the modifier with order 1 comes first. Assumes one
        // branch above found a product.
        Collections.sort(product.getSingleModifiers(), new Comparator<SingleModifier>() {
            @Override
            public int compare(SingleModifier lhs, SingleModifier rhs) {
                if (lhs.getOrder() > rhs.getOrder()) {
                    return 1;
                } else if (lhs.getOrder() < rhs.getOrder()) {
                    return -1;
                } else return 0;
            }
        });
        // Sets the toolbar for setUpActionBar and the order for the add button and for
        // setUpContainer's write-back in edit mode.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        order = StaticData.getInstance().getOrder();
        setTitle(product.getTitle());
    }
    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        // The "animate" extra scrolls to the bottom once. post waits until layout is done so
        // fullScroll sees the full height, and removing the extra stops it from repeating on later
        // resumes.
        if (getIntent().getBooleanExtra("animate", false)) {
            final ScrollView sv = (ScrollView) findViewById(R.id.scroll_container);
            if (sv != null) {
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            getIntent().removeExtra("animate");
        }
        setUpBasket();
    }

    @Override
    public void onBackPressed() {
        // A deep-link entry has no screens behind it, so the parent declared for this activity is
        // rebuilt as a task stack and started. If that throws, the menu screen is started and the
        // normal back handling runs.
        if(appIndexing == true) {
            try {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                taskStackBuilder.addNextIntentWithParentStack(upIntent);
                taskStackBuilder.startActivities();
                overridePendingTransition(R.anim.stay, R.anim.right);
            }catch (Exception ex){
                ex.printStackTrace();
                startActivity(new Intent(this,MenuActivity.class));
                overridePendingTransition(R.anim.stay,R.anim.right);
                super.onBackPressed();
            }
        } else {
            if (getIntent().hasExtra("from_fragment")) {
                // Reset to 0 when the screen was launched with "from_fragment".
                ActivitiesCommunicationData.setFromFragment(mContext, 0);
            }
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "back_pressed", "");
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    /**
     * Holds the fiber, fat and carbohydrate rows; it is hidden together with ffcDivider when the
     * product has no composition.
     */
    private LinearLayout ffcContainer;
    private View ffcDivider;
    /**
     * Shown only while the modifier summary container has entries.
     */
    private View selectedModifiersDivider;
    /**
     * The modifier bottom sheet currently open; each open replaces it, and the OK handlers dismiss
     * it through this field.
     */
    private BottomSheetDialog mBottomSheetSubDialog;
    private View pointsView;

    /**
     * Lists the product's modifiers; after a sheet's OK it is told that the row at the sheet's
     * position changed.
     */
    ModifiersListAdapter modifiersListAdapter;

    /**
     * Fills every product view, wires the price button and the modifier sheets, applies theme
     * colors, and finally draws the summary of selected modifiers.
     */
    private void setUpViews() {

        // Prices are looked up per venue, so the shop id from UserData is passed to each price
        // call.
        String venueId = UserData.getShopId(mContext);
        titleTextView.setText(product.getTitle());
        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setText(product.getDescription() + "");
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }

        if (product.getPic() != null && !product.getPic().equals("")) {
            Glide
                    .with(this)
                    .load(product.getPic())
                    .into(productImageView);

        } else {
            productImageView.setVisibility(View.GONE);
            View divider = findViewById(R.id.product_image_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }

        // Weight is preferred over volume, and both are truncated to int. For example, weight 0.4
        // with volume 250 shows "250" as volume, and if both truncate to 0 the line is hidden.
        double weight = product.getWeight();
        double volume = product.getVolume();
        int tempWeight = (int) weight;
        int tempVolume = (int) volume;

        if (tempWeight != 0) {
            weightTextView.setText(String.format(getString(R.string.weight_gr), String.valueOf(tempWeight)));
        } else if (tempVolume != 0) {
            weightTextView.setText(String.format(getString(R.string.volume_ml), String.valueOf(tempVolume)));
        } else {
            weightTextView.setVisibility(View.GONE);
        }

        product.getGroupModifiers();
        product.getSingleModifiers();

        // A points product shows its points as the button text, for example "150". Otherwise a
        // zero price shows the add label and any other price shows the price with modifiers.
        if (product.getPoints() == 0) {
            if (product.getPrice(venueId) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText(product.getPoints() + "");
        }

        // A long press only plays the shake animation; returning false leaves the long click
        // unconsumed.
        priceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                priceButton.startAnimation(shake);
                return false;
            }
        });

        // basket icon tinted with the main color
        Drawable basket = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        basket.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(basket, null, null, null);


        // nutrient values
        if (product.hasComposition()) {
            // Values are truncated to int, so 2.7 is shown as 2.
            fiberTextView.setText(String.format(getString(R.string.fiber), String.valueOf((int) product.getFiber())));
            fatTextView.setText(String.format(getString(R.string.fat), String.valueOf((int) product.getFat())));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), String.valueOf((int) product.getCarbohydrate())));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }
        // A zero energy value clears the text instead of hiding the view.
        if (product.getEnergy() != 0) {
            energyTextView.setText(String.format(getString(R.string.energy), String.valueOf((int) product.getEnergy())));
        } else {
            energyTextView.setText("");
        }

        // Adding is possible only for a new item. When editing, the button is disabled and changes
        // reach the order through setUpContainer instead.
        if (!isFromOrder) {
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String venueId = UserData.getShopId(mContext);
                    // For category "1", when the promo has no days left (zero or fewer) or zero
                    // cups, nothing is added. Users with a subscription get the subscription
                    // dialog; others are sent to the subscription purchase screen.
                    if (getIntent().hasExtra("CATEGORY_ID")
                            && getIntent().getStringExtra("CATEGORY_ID") != null
                            && getIntent().getStringExtra("CATEGORY_ID").equals("1")

                            && (PromoData.getDaysNumber(mContext) <= 0 ||
                            PromoData.getCupsNumber(mContext) == 0)) {

                        if (UserData.hasSubscription(mContext)) {
                            subscriptionDialog();
                        } else {
                            Intent intent = new Intent(ProductActivity.this, SubscriptionBuyActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                        return;
                    }
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "price_pressed", "" + priceButton.getText());
                    AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_added", "" + product.getId());

                    new ChoiceThread(product, mContext).start();

                    // The item is a copy of the product with its current modifiers, priced for
                    // this venue, so later modifier changes do not alter what was already added.
                    CurrentOrderItem item = new CurrentOrderItem();
                    item.copyFromProduct(product, venueId);
                    if (order == null) {
                        order = new CurrentOrder();
                    }
                    // Regular products go to the order's items and points products to its gifts.
                    // Each list is created if it is missing.
                    if (product.getPoints() == 0) {
                        if (order.getItems() == null) {
                            order.setItems(new ArrayList<CurrentOrderItem>());
                        }
                        order.addItem(item);
                    } else {
                        if (order.getGifts() == null) {
                            order.setGifts(new ArrayList<CurrentOrderItem>());
                        }
                        // A gift is added only if the remaining points cover it. For example,
                        // balance 500 with 400 already used leaves 100, which is below an item of
                        // 150, so a toast is shown and nothing is added.
                        if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < item.getPoints()) {
                            Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                            return;
                        }
                        order.addGifts(item);
                        // After a gift is added, the used points are taken from the order's gifts
                        // total.
                        GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                    }

                    // The order is stored back in StaticData so other screens see it, then the
                    // basket summary is refreshed.
                    StaticData.getInstance().setOrder(order);
                    updateFloatingButton();
                }
            });
        } else {
            priceButton.setEnabled(false);
        }// action color (demo only)
        if ("sampleclient".equalsIgnoreCase("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(this));
            priceButton.setTextColor(color);
        }

        // The adapter's two callbacks open bottom sheets: one for the product's single modifiers
        // and one for a single group modifier.
        RecyclerView modifiersContainer = (RecyclerView) rootView.findViewById(R.id.modifiers_container);
        modifiersListAdapter = new ModifiersListAdapter(product, new ModifiersListAdapter.OnItemClickListener() {
            @Override
            public void onItemModifierClick(final Product data, final List<SingleModifier> singleModifier, final int pos) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View convertView = getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                convertView.setVerticalScrollBarEnabled(false);

                Button button = (Button) convertView.findViewById(R.id.ok_button);
                TextView title = (TextView) convertView.findViewById(R.id.choice_title);
                TextView subTitle = (TextView) convertView.findViewById(R.id.choice_subinfo);
                RecyclerView singleModifierListView = (RecyclerView) convertView.findViewById(R.id.choice_listview);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetSubDialog.dismiss();
                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyItemChanged(pos);
                            setUpContainer(data, containerView);
                        }
                    }
                });

                title.setText(getString(R.string.singleModifier));
                subTitle.setText("");

                SingleModifierRecyclerViewAdapter mSingleModifierRecyclerViewAdapter = new SingleModifierRecyclerViewAdapter(getLayoutInflater(), singleModifier, mContext);
                singleModifierListView.setHasFixedSize(true);
                // The lists inside the sheets scroll, while the outer modifiers list (below) does
                // not, so it stays laid out within the screen's scroll view.
                singleModifierListView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });
                singleModifierListView.setAdapter(mSingleModifierRecyclerViewAdapter);

                mBottomSheetSubDialog.setContentView(convertView);
                mBottomSheetSubDialog.show();
            }

            @Override
            public void onItemModifierClick(final Product data, final GroupModifier modifier, final int pos) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View convertView = getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                convertView.setVerticalScrollBarEnabled(false);

                final Button button = (Button) convertView.findViewById(R.id.ok_button);
                TextView title = (TextView) convertView.findViewById(R.id.choice_title);
                final TextView subinfo = (TextView) convertView.findViewById(R.id.choice_subinfo);
                RecyclerView groupModifierListView = (RecyclerView) convertView.findViewById(R.id.choice_listview);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK is refused while fewer choices are picked than the minimum. For
                        // example, with a minimum of 2 and 1 picked, a toast shows and the sheet
                        // stays open.
                        if (modifier.getChoicesCount() < modifier.getMin()) {
                            Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min), String.valueOf(modifier.getMin())), Toast.LENGTH_SHORT).show();
                        } else {
                            mBottomSheetSubDialog.dismiss();
                            if (modifiersListAdapter != null) {
                                modifiersListAdapter.notifyItemChanged(pos);
                                setUpContainer(data, containerView);
                            }
                        }
                    }
                });

                title.setText(modifier.getTitle());
                // The format gets the maximum, the current count and the maximum again.
                subinfo.setText(String.format
                        (getString(R.string.choose_any_smth), String.valueOf(modifier.getMax()),
                                String.valueOf(modifier.getChoicesCount()), String.valueOf(modifier.getMax())));

                final GroupModifierMultipleRecyclerViewAdapter groupModifierAdapter = new GroupModifierMultipleRecyclerViewAdapter(getLayoutInflater(), modifier, mContext);
                groupModifierListView.setAdapter(groupModifierAdapter);
                groupModifierAdapter.setOnItemClickListener(new GroupModifierMultipleRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // addChoice returning false means no more may be picked, so a snackbar
                        // anchored to the OK button says so. The count line is refreshed either
                        // way.
                        if (modifier.addChoice(pos)) {
                            groupModifierAdapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(button, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT).show();
                        }
                        subinfo.setText(String.format
                                (getString(R.string.choose_any_smth),
                                        String.valueOf(modifier.getMax()), String.valueOf(modifier.getChoicesCount()), String.valueOf(modifier.getMax())));
                    }

                    @Override
                    public void onItemDescreasedClick(int pos) {
                    }
                });

                groupModifierListView.setHasFixedSize(true);
                groupModifierListView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });
                groupModifierListView.setAdapter(groupModifierAdapter);

                mBottomSheetSubDialog.setContentView(convertView);
                mBottomSheetSubDialog.show();
            }
        }, mContext);
        modifiersContainer.setHasFixedSize(true);
        // Vertical scrolling is turned off so the outer page does the scrolling.
        modifiersContainer.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        modifiersContainer.setAdapter(modifiersListAdapter);

        // The price button's icon is set again, this time colored through the base class helper,
        // and the theme colors are then applied to the button, the texts and the basket
        // background.
        Drawable drawableBasket = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        coloringFilterToDrawable(mContext, drawableBasket);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawableBasket, null, null, null);
        BaseAppCompatActivity.coloringButtonText(mContext, priceButton, false);
        BaseAppCompatActivity.coloringText(mContext, titleTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, descriptionTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, weightTextView);
        BaseAppCompatActivity.coloringViewBackgroundWithShadow(mContext, basketView);

        // Draws the summary once at start so picks already on the product (for example from an
        // edited order item) are visible.
        setUpContainer(product, containerView);
    }

    /**
     * Needs the toolbar field to be set first; the up arrow is handled in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        setSupportActionBar(toolbar);
        coloringToolbar(mContext,toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the single modifiers in a list dialog. OK recomputes the price text with the same
     * rules as setUpViews, redraws the summary, and in edit mode starts a ChoiceThread for the
     * product.
     */
    private void dialogSingleModifier(final List<SingleModifier> singleModifiers, View parent, final Button priceButton,
                                      final LinearLayout container) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "single_modifier_show", "" + product.getId());
        final String venueId = UserData.getShopId(mContext);

        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        View convertView = getLayoutInflater().inflate(R.layout.single_modifier_popup, null);
        ListView singleModifierListView = (ListView) convertView.findViewById(R.id.single_modifier_listview);
        singleModifierListView.setDrawSelectorOnTop(true);
        SingleModifierAdapter singleModifierAdapter = new SingleModifierAdapter(mContext, getLayoutInflater(), singleModifiers);
        singleModifierListView.setAdapter(singleModifierAdapter);
        dialog.setCancelable(true);
        dialog.setView(convertView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "popup_closed", "");
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                product.getPriceWithModifiers(venueId);
                if (product.getPoints() == 0) {
                    if (product.getPrice(venueId) == 0) {
                        priceButton.setText(getString(R.string.add));
                    } else {
                        setUpPriceButtonText(venueId);
                    }
                } else {
                    priceButton.setText(product.getPoints() + "");
                }
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "ok_pressed", "");
                setUpContainer(product, container);
                if (isFromOrder) {
                    new ChoiceThread(product, mContext).start();
                }
            }
        });
        dialog.show();
        AnalyticsTracker.sendScreen(mContext, R.string.singleModifierScreen);
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_POSITIVE), false);
    }

    /**
     * Rebuilds the summary of picked modifiers from scratch: group choices first, then single
     * modifiers.
     */
    private void setUpContainer(Product product, LinearLayout container) {
        String venueId = UserData.getShopId(mContext);
        container.removeAllViews();
        List<SingleModifier> sModifiers = product.getSingleModifiers();
        List<GroupModifier> giModifiers = product.getGroupModifiers();
        boolean hasModifiers = false;
        for (int m = 0; m < giModifiers.size(); m++) {
            final GroupModifier modifier = giModifiers.get(m);
            final int count = modifier.getChoicesCount();
            // Only group modifiers with at least one pick are looked at.
            if (count > 0) {
                List<Choice> choices = modifier.getChoices();
                for (int i = 0; i < choices.size(); i++) {
                    // Only the picked choices are listed.
                    if (choices.get(i).getCount() == 0) continue;
                    String title = choices.get(i).getTitle();
                    // Group choice prices are truncated to int and formatted with the short rubles
                    // string. Single modifiers below use price times count instead: price 30 with
                    // count 2 shows the title with " x2" and a formatted 60.
                    String price = String.format(getString(R.string.rubles_short),
                            String.valueOf((int) choices.get(i).getPrice(venueId)));
                    View item = getLayoutInflater().
                            inflate(R.layout.modifier_in_container, null);
                    TextView titleTextView = (TextView) item.findViewById(R.id.modifier_title);
                    TextView priceTextView = (TextView) item.findViewById(R.id.modifier_price);
                    titleTextView.setText(title);
                    priceTextView.setText(price);

                    // action color (demo only)
                    if ("sampleclient".equalsIgnoreCase("demo")) {
                        int color = Color.parseColor(CompanyData.getActionColor(mContext));
                        titleTextView.setTextColor(color);
                        priceTextView.setTextColor(color);
                    }

                    // A price that truncates to 0, such as 0.5, hides the price text.
                    if ((int) choices.get(i).getPrice(venueId) == 0) {
                        priceTextView.setVisibility(View.GONE);
                    }
                    container.addView(item);
                    hasModifiers = true;
                }
            }
        }

        for (int m = 0; m < sModifiers.size(); m++) {
            final SingleModifier modifier = sModifiers.get(m);
            final int count = modifier.getCount();
            if (count > 0) {
                String title = modifier.getTitle() + " x" + count;
                String price = Helper.getFormattedPrice(modifier.getPrice(venueId) * count, mContext);
                View item = getLayoutInflater().
                        inflate(R.layout.modifier_in_container, null);
                TextView titleTextView = (TextView) item.findViewById(R.id.modifier_title);
                TextView priceTextView = (TextView) item.findViewById(R.id.modifier_price);
                titleTextView.setText(title);
                priceTextView.setText(price);

                // action color (demo only)
                if ("sampleclient".equalsIgnoreCase("demo")) {
                    int color = Color.parseColor(CompanyData.getActionColor(mContext));
                    priceTextView.setTextColor(color);
                    titleTextView.setTextColor(color);
                }

                if ((int) modifier.getPrice(venueId) == 0) {
                    priceTextView.setVisibility(View.GONE);
                }
                container.addView(item);
                hasModifiers = true;
            }
        }

        // The summary and its divider are hidden when nothing is picked.
        if (!hasModifiers) {
            container.setVisibility(View.GONE);
            selectedModifiersDivider.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            selectedModifiersDivider.setVisibility(View.VISIBLE);
        }

        // In edit mode every redraw writes a fresh copy of the product back into the order, using
        // the quantity from the extra (1 if it is missing). Gift positions count past the regular
        // items, so their number is subtracted; for example, position 5 with 3 items replaces gift
        // 2. The order must not be null here.
        if (isFromOrder) {
            CurrentOrderItem itemFromOrder = new CurrentOrderItem();
            itemFromOrder.copyFromProduct(product, venueId);
            itemFromOrder.setQuantity(getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));
            if (!isGiftsScreen) {
                order.items.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0), itemFromOrder);
            } else {
                order.gifts.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0) - order.items.size(), itemFromOrder);
            }
            StaticData.getInstance().setOrder(order);
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case(android.R.id.home):
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes any dialog already shown under the tag, then shows a new one. The transaction is
     * added to the back stack so back closes the dialog.
     */
    private void subscriptionDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        transaction.addToBackStack(null);
        SubscriptionDialogFragment dialogFragment = SubscriptionDialogFragment.newInstance();
        dialogFragment.show(transaction, "subscription-dialog-fragment-tag");
    }

    public void updateFloatingButton() {
        if ("sampleclient".contains("otherclient")) {
            setUpBasket();
        }
    }

    /**
     * Draws bold, centered text on a transparent bitmap of the given size and layers it over the
     * marker drawable. The text size shrinks as the text gets longer. One character uses size 12
     * at height/5 × 2, so height 50 gives baseline 20; two characters use 9.5 at height/5.5 × 2,
     * so height 50 gives 18; longer text uses 9.
     */
    private Drawable createMarkerIcon(Drawable markerDrawable, String text, int width, int height) {

        Bitmap markerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(markerBitmap);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        switch (text.length()) {
            case 1:
                paint.setTextSize(12);
                canvas.drawText(text, width / 2, (int) (height / 5.0 * 2), paint);
                break;
            case 2:
                paint.setTextSize(9.5f);
                canvas.drawText(text, width / 2, (int) (height / 5.5 * 2), paint);
                break;
            default:
                paint.setTextSize(9);
                canvas.drawText(text, width / 2, (int) (height / 5.5 * 2), paint);
                break;
        }

        return new LayerDrawable(
                new Drawable[]{
                        markerDrawable,
                        new BitmapDrawable(markerBitmap)
                });
    }

    /**
     * Created at field setup so the isRunning check in setUpBasket works on the first call.
     */
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    /**
     * Shows the item count and the full price of the order held by StaticData. When there is none,
     * an empty local order is used and not stored.
     */
    private void setUpBasket() {

        CurrentOrder order = StaticData.getInstance().getOrder();
        if (order == null) {
            order = new CurrentOrder();
        }
        if (order.getItems() == null) {
            order.setItems(new ArrayList<CurrentOrderItem>());
        }

        // With no items, the count badge and the summary are hidden and the empty-basket text is
        // shown instead.
        if (order.getItems().size() == 0) {
            pointsView.setVisibility(View.GONE);
            productsAndNumberTextView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        } else {
            pointsView.setVisibility(View.VISIBLE);
            productsAndNumberTextView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
        }
        int count = order.getCount();
        double price = order.getFullPrice(UserData.getShopId(mContext));

        // The summary string is passed through Html.fromHtml, so the in_basket string can carry
        // markup around the count and the price.
        String message = "" + String.format(getString(R.string.in_basket), String.valueOf(count),Helper.getFormattedPrice(price, mContext));
        productsAndNumberTextView.setText(Html.fromHtml(message));
        numberOfItemsTextView.setText("" + count);

        // A new pulse is skipped while one is running, so quick updates do not stack; each pulse
        // gets a fresh animator set. The icon grows to double size on both axes and then shrinks
        // back, each step lasting 100 ms.
        if (!newBasketAnimatorSet.isRunning()) {
            newBasketAnimatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(basketIconView, "scaleX", 2f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(basketIconView, "scaleY", 2f);
            final ObjectAnimator animator3 = ObjectAnimator.ofFloat(basketIconView, "scaleX", 1f);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(basketIconView, "scaleY", 1f);
            newBasketAnimatorSet.play(animator1).with(animator2);
            // Both shrink animators hang off the end of animator1: animator4 comes after it and
            // animator3 plays with animator4, which gives the two steps.
            newBasketAnimatorSet.play(animator4).after(animator1);
            newBasketAnimatorSet.play(animator4).with(animator3);
            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);
            newBasketAnimatorSet.start();
        }
    }

    /**
     * The price includes the selected modifiers at the given venue and is formatted by Helper
     * before it is shown on the button.
     */
    private void setUpPriceButtonText(String venueId) {
        double price = product.getPriceWithModifiers(venueId);
        priceButton.setText(Helper.getFormattedPrice(price, mContext));
    }
}
