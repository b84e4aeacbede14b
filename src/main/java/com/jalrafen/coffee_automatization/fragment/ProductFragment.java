/*
 * Shows one menu or gift product in detail, lets the user pick its modifiers, and puts the product
 * into the shared current order. onViewCreated resolves the product from a deep-link id, an order
 * item being edited, the menu argument or the gifts list, and restores saved modifier choices.
 * setUpViews then fills the views and wires the listeners, and showButtons syncs the quantity
 * controls. Each modifier change made in a bottom sheet flows back through setUpContainer and
 * setUpPriceButtonText, which rebuild the selected-modifier rows and the price. addProduct and
 * removeProduct edit the order held by StaticData. The remainders button sends a Volley request
 * that this fragment answers as listener, and onStart and onStop open and close an App Indexing
 * view action.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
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
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.BottomNavigationBarMainActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.adapter.GridGroupModifiersAdapter;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.ProductImagePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.ModifierCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RemaindersRequest;
import com.jalrafen.coffee_automatization.util.ChoiceThread;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.TouchImageView;
import com.jalrafen.coffee_automatization.util.Utils;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;
import com.jalrafen.coffee_automatization.view.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Acts as both the success and the error listener of the remainders request. It is also the
 * ModifierCallback handed to the grid modifier adapter, which keeps the chosen-count meter
 * current.
 */
public class ProductFragment extends Fragment implements Response.ErrorListener, Response.Listener<List<Remainder>>, ModifierCallback {

    private static final String TAG = ProductFragment.class.getCanonicalName();

    private Context mContext;
    private Toolbar toolbar;

    private View rootView;
    private View modifiersDivider;
    private TextView noItemsTextView;
    private TextView numberOfItemsTextView;
    private TextView productsAndNumberTextView;
    private LinearLayout containerView;
    private TextView fiberTextView;
    private TextView fatTextView;
    private TextView carbohydrateTextView;
    private TextView notAvailableTextView;
    private ImageView basketIconView;
    private ImageView closeView;
    private Button discardModifiersBtn;

    private TextView descriptionTextView;
    private Button priceButton;
    private TextView titleTextView;
    private TextView weightTextView;
    private ImageView picassoProductImageView;

    private View pointsView;
    private View basketView;
    private View bottomView;
    private LinearLayout ffcContainer;
    private View ffcDivider;
    private View selectedModifiersDivider;
    private View upDivider;
    private View zoomView;

    /**
     * Host activity, which reads the deep-link id out of the launching intent; an empty string
     * means the screen was not opened from a link.
     */
    private IOnNewIntent onNewIntent;

    /**
     * Copy of StaticData's order taken in onViewCreated. addProduct creates it when it is null,
     * and setUpContainer writes edited items into it before publishing it back.
     */
    private CurrentOrder order;
    /**
     * Order line being edited, read from the PRODUCT_FROM_ORDER extra. Its item id locates the
     * product, and its modifiers replace the product's own.
     */
    private CurrentOrderItem itemFromOrder;
    private CircleIndicator indicator;

    private FloatingActionButton floatingActionButton;

    // flags
    private boolean isFromOrder;
    /**
     * True when the activity intent carries a "gifts" extra. It switches product lookup to the
     * gifts list and switches edits from order.items to order.gifts.
     */
    private boolean isGiftsScreen;
    /**
     * True only when the product came from a deep link.
     */
    private boolean appIndexing;

    //modifiers
    ModifiersListAdapter modifiersListAdapter;
    private int modifierPosition;

    private ViewPager viewPager;

    private TextView quantity;

    private Product product;
    /**
     * The host activity cast to its callback interface; updateFloatingButton is called after every
     * change to the order.
     */
    private MaterialFragmentActivityCallback fragmentManagerCallback;

    /**
     * Most recently opened modifier bottom sheet. Both OK buttons dismiss it through this field,
     * so only the latest sheet is reachable from here.
     */
    private BottomSheetDialog mBottomSheetSubDialog;


    /**
     * Created once in initViews and reused for every remainders request; its cancel listener is
     * replaced on each request.
     */
    private ProgressDialog progressDialog;
    private VolleyRequestQueue queue;
    /**
     * Venues handed to RemaindersAdapter together with the fetched remainders, so each row can be
     * matched to a venue.
     */
    private List<Venue> venueList;
    private Button remindersButton;
    private Button plus, minus;
    private TextView EnergyTextView;
    /**
     * App Indexing client: connected in onStart before the view action starts, and disconnected in
     * onStop after the action ends.
     */
    private GoogleApiClient mClient;

    //animation sets
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    private AnimatorSet floatingActionButtonAnimatioSet = new AnimatorSet();

    /**
     * Base for App Indexing URIs; the product id is appended as a last path segment, so id "42"
     * becomes the base followed by "42".
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.jalrafen.taxopizza/http/menu.example/products/");

    /**
     * The host must be MainActivity or BottomNavigationBarMainActivity and must also implement
     * MaterialFragmentActivityCallback. Any other activity type makes the second cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime because onCreate already needs a context, before any
        // views exist.
        mContext = context;
        if (context instanceof MainActivity) {
            onNewIntent = (MainActivity) context;
        } else {
            onNewIntent = (BottomNavigationBarMainActivity) context;
        }
        if (context != null) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) context;
        }
    }

    /**
     * Loads the venue list and the shared request queue once per fragment. The gifts flag is read
     * from the activity's intent, so it holds for every product screen opened in that activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        venueList = LoadedData.getVenues(mContext);
        queue = VolleyRequestQueue.getInstance(mContext);

        isGiftsScreen = getActivity().getIntent().hasExtra("gifts");
        mClient = new GoogleApiClient.Builder(mContext).addApi(AppIndex.API).build();

        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The returned id must be non-null, because equals is called on it; an empty string
        // selects the menu, order or gifts path below.
        String deepLinkId = onNewIntent.onNewIntentCallback(getActivity().getIntent());

        if (!deepLinkId.equals("")) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man", "yo");
            // Only the text after the last slash is kept, so a link ending "/products/123" gives
            // "123". With no slash, lastIndexOf returns -1 and the whole string is used.
            String id = deepLinkId.substring(deepLinkId.lastIndexOf("/") + 1);
            product = setUpProduct(id);
            appIndexing = true;
        } else {
            appIndexing = false;
            // Without a deep link, the PRODUCT_FROM_ORDER extra decides between editing an
            // existing order line and showing a fresh menu or gift product.
            isFromOrder = getActivity().getIntent().hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getActivity().getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }
            setUpProduct();
        }
        // No product in the menu (or the gifts) has the linked or edited id: the screen closes.
        if (product == null) {
            getFragmentManager().popBackStack();
            return;
        }

        // Taken only after the product is known, because setUpViews and setUpContainer read and
        // write this order.
        order = StaticData.getInstance().getOrder();
        setUpViews();
        showButtons();

    }

    /**
     * Guarded by the product check because onViewCreated may already have popped the fragment. The
     * client is connected before start is called, and the URI is built from the product id.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (product != null) {
            mClient.connect();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    product.getTitle(),
                    BASE_APP_URI.buildUpon().appendPath(product.getId()).build()
            );
            Helper.logError("uri", BASE_APP_URI.toString());

            AppIndex.AppIndexApi.start(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });
        }

    }

    @Override
    public void onStop() {
        if (product != null) {
            // The end action repeats the title and URI used in onStart so that it closes the same
            // recorded view; the client is disconnected only after end is queued.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    product.getTitle(),
                    BASE_APP_URI.buildUpon().appendPath(product.getId()).build()
            );
            AppIndex.AppIndexApi.end(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view end successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });
            mClient.disconnect();
        }
        super.onStop();
        // The shared floating button is hidden by the image zoom and by order editing, so it is
        // made visible again whenever the screen stops.
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves a deep-linked product id against the cached menu, subcategories included, and
     * returns null when no product has that id. The menu product's own group list is modified, so
     * the restored choices stay on the cached object.
     */
    private Product setUpProduct(String id) {
        // A copy is used because subcategories are appended while iterating; appending to the
        // cached menu list itself would grow it on every lookup.
        List<Category> categoryList = new ArrayList<>(LoadedData.getMenu(mContext).getMenu());
        for (int i = 0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            // Subcategories join the end of the list, so they are searched after the top level.
            categoryList.addAll(category.getCategories());
            for (int i1 = 0; i1 < categoryList.size(); i1++) {
                List<Product> productList = category.getItems();
                for (int i2 = 0; i2 < productList.size(); i2++) {
                    Product currentProduct = productList.get(i2);
                    if (currentProduct.getId().equals(id)) {
                        // Saved choices are merged group by group. Each menu group whose id
                        // matches a saved group is replaced by that saved group, and the rest stay
                        // as they are. For example, menu groups [A, B] with saved [B'] become [A,
                        // B'].
                        Product p = ModifiersChoiceDataBase.readProduct(currentProduct.getId(), mContext);
                        Helper.logError("modifiers", "before setting group modifiers");
                        if (p != null && p.hasGroupModifiers() && currentProduct.getGroupModifiers() != null) {
                            if ("taxopizza".contains("academia")) {
                                //current product already has modifiers
                            } else {
                                List<GroupModifier> groupModifiers = currentProduct.getGroupModifiers();
                                List<GroupModifier> dbPGroupModifier = p.getGroupModifiers();
                                for (int i4 = 0; i4 < groupModifiers.size(); i4++) {
                                    GroupModifier group = groupModifiers.get(i4);
                                    for (int c = 0; c < dbPGroupModifier.size(); c++) {
                                        GroupModifier dbGroup = dbPGroupModifier.get(c);
                                        if (dbGroup.getId().equals(group.getId())) {
                                            groupModifiers.set(i4, dbGroup);
                                        }
                                    }
                                }
                                Helper.logError("modifiers", "setted group modifiers");
                            }
                        }
                        // The first product found with the id is returned, with its merged groups,
                        // as the cached menu object itself.
                        return currentProduct;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks a category depth-first: subcategories first, then its own items. It sets the product
     * field instead of returning a value, so the caller's loop keeps searching and a later match
     * overwrites an earlier one. The break ends only the current category's item loop. It needs
     * itemFromOrder to be set.
     */
    void findProductById(Category category) {
        if (category.getCategories().size() > 0) {
            for (Category cat : category.getCategories()) {
                findProductById(cat);
            }
        }

        for (Product p : category.getItems()) {
            if (p.getId().equals(itemFromOrder.getItemID())) {
                product = p;
                product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                break;
            }
        }
    }

    /**
     * Chooses the product from one of four paths: an order line matched in the menu or in the
     * gifts, the PRODUCT_FROM_MENU argument, or the gift at gifts_pos. It then restores saved
     * group choices and sorts the single modifiers. It leaves product null when nothing matches.
     */
    private void setUpProduct() {
        if (isFromOrder) {
            List<Category> cl = LoadedData.getMenu(mContext).getMenu();
            // пытаемся достать продукт из заказа
            if (!isGiftsScreen) {
                for (Category category : cl) {
                    findProductById(category);
                }
            } else {
                List<Product> gifts = LoadedData.getGifts(mContext);
                // The loop variable hides the field, hence this.product. The loop has no break, so
                // the last gift with a matching id wins.
                for (Product product : gifts) {
                    if (product.getId().equals(itemFromOrder.getItemID())) {
                        this.product = product;
                        this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }

            }
        } else {
            if (!isGiftsScreen) {
                product = getArguments().getParcelable("PRODUCT_FROM_MENU");
            } else {
                List<Product> giftsList = LoadedData.getGifts(mContext);
                // A missing gifts_pos extra selects the first gift; an index outside the list
                // throws IndexOutOfBoundsException.
                product = giftsList.get(getActivity().getIntent().getIntExtra("gifts_pos", 0));
            }
        }
        // Both the order and the menu paths can end with no product, and the caller then closes
        // the screen.
        if (product == null) {
            return;
        }

        // restore group modifiers
        if (product.getId() != null && !"taxopizza".contains("academia")) {
            // Unlike the deep-link path, which merges group by group, this path replaces the whole
            // group list with the saved one whenever saved groups exist.
            Product p = ModifiersChoiceDataBase.readProduct(product.getId(), mContext);
            Helper.logError("modifiers", "before setting group modifiers");
            if (p != null && p.hasGroupModifiers() && !"taxopizza".contains("academia")) {
                product.setGroupModifiers(p.getGroupModifiers());
                Helper.logError("modifiers", "setted group modifiers");
            }
        }
        // Sorts the product's single modifiers in place, ascending by their order field; equal
        // values keep their relative order because Collections.sort is stable. For example, orders
        // 3, 1, 2 become 1, 2, 3.
        Collections.sort(product.getSingleModifiers(), new Comparator<SingleModifier>() {
            @Override
            public int compare(SingleModifier o1, SingleModifier o2) {
                if (o1.order > o2.order) {
                    return 1;
                } else if (o1.order < o2.order) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Inflates one of two layouts and caches every view the later setup methods use. It also wires
     * the basket area and the remainders button. The floating button comes from the activity, not
     * from this layout.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        if ("taxopizza".contains("cruassan")) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_product_another_scroll, container, false);
        } else {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_product, container, false);
        }

        closeView = (ImageView) rootView.findViewById(R.id.close);
        remindersButton = (Button) rootView.findViewById(R.id.remainders_button);
        picassoProductImageView = (ImageView) rootView.findViewById(R.id.product_image_picasso);
        titleTextView = (TextView) rootView.findViewById(R.id.title);
        upDivider = rootView.findViewById(R.id.up_divider);
        descriptionTextView = (TextView) rootView.findViewById(R.id.product_description);
        weightTextView = (TextView) rootView.findViewById(R.id.product_weight);
        priceButton = (Button) rootView.findViewById(R.id.price_button);
        containerView = (LinearLayout) rootView.findViewById(R.id.container);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        basketView = rootView.findViewById(R.id.basket);
        noItemsTextView = (TextView) rootView.findViewById(R.id.product_title);
        productsAndNumberTextView = (TextView) rootView.findViewById(R.id.price_and_number);
        numberOfItemsTextView = (TextView) rootView.findViewById(R.id.points);
        pointsView = rootView.findViewById(R.id.points_layout);
        basketIconView = (ImageView) rootView.findViewById(R.id.icon);
        bottomView = rootView.findViewById(R.id.bottom);
        notAvailableTextView = (TextView) rootView.findViewById(R.id.not_available_textview);

        EnergyTextView = (TextView) rootView.findViewById(R.id.fragment_product_energy);
        fiberTextView = (TextView) rootView.findViewById(R.id.fragment_product_fiber);
        fatTextView = (TextView) rootView.findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = (TextView) rootView.findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = (LinearLayout) rootView.findViewById(R.id.fragment_product_composition);
        ffcDivider = rootView.findViewById(R.id.dividerFat);
        selectedModifiersDivider = rootView.findViewById(R.id.selectedModifiersDivider);
        viewPager = (ViewPager) rootView.findViewById(R.id.product_image_viewpager);
        indicator = (CircleIndicator) rootView.findViewById(R.id.circle_indicator);
        discardModifiersBtn = (Button) rootView.findViewById(R.id.modifiers_discard_btn);
        modifiersDivider = rootView.findViewById(R.id.modifiers_discard_divider);


        // Tapping the points or basket area opens the full order screen.
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderActivity.class);
                startActivity(intent);
            }
        });

        // The floating button is part of the activity layout and shared with other screens, which
        // is why onStop resets its visibility.
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if ("taxopizza".contains("noonoodles")) {
            floatingActionButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            basketView.setVisibility(View.VISIBLE);
        }
        fragmentManagerCallback.updateFloatingButton(true);
        // Built here, but shown only when the remainders button is pressed.
        progressDialog = new ProgressDialog(mContext);
        quantity = (TextView) rootView.findViewById(R.id.fragment_product_quantity);
        plus = (Button) rootView.findViewById(R.id.fragment_product_plus);
        minus = (Button) rootView.findViewById(R.id.fragment_product_minus);

        // module 10 is the remainders module
        Helper.logError("has remainders module", "flag: " + ModulesData.hasModule(mContext, 10));
        if (ModulesData.hasModule(mContext, 10)) {
            remindersButton.setVisibility(View.VISIBLE);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_button_clicked", product.getId());
                    // Any pending request tagged with this fragment is cancelled first, then the
                    // new one is added under the same tag, which cancelling the dialog also uses.
                    queue.cancelAll(ProductFragment.this);
                    // The fragment itself receives both the list of remainders and any failure.
                    RemaindersRequest remaindersRequest = new RemaindersRequest(mContext, product.getId(), ProductFragment.this, ProductFragment.this);
                    remaindersRequest.setTag(ProductFragment.this);
                    queue.add(remaindersRequest);
                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    // Volley does not deliver results for cancelled requests, so backing out of
                    // the progress dialog means neither onResponse nor onErrorResponse runs.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            queue.cancelAll(ProductFragment.this);
                            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_loading_canceled", product.getId());
                        }
                    });
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Closes the progress dialog only if it is still showing, then reports the failure in a long
     * Snackbar anchored to the activity's content view.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_failure", product.getId());
        error.printStackTrace();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        Snackbar
                .make(getActivity().findViewById(android.R.id.content), getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Replaces the progress dialog with a cancelable list dialog. RemaindersAdapter pairs the
     * cached venues with the fetched remainders, and tapping a row opens that venue's information
     * screen.
     */
    @Override
    public void onResponse(List<Remainder> remainders) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_success", product.getId());
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // show list with venues addresses and amounts
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_show", product.getId());
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new RemaindersAdapter(mContext, venueList, remainders));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are venues, so the row at the tapped position is cast back
                // to Venue.
                Venue selectedVenue = (Venue) parent.getAdapter().getItem(position);
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", selectedVenue.getId() + ", " + position);
                Intent intent = new Intent(mContext, VenueInformationActivity.class);
                // The cast chooses the Parcelable overload of putExtra, which the venue screen
                // reads back under the "venue" key.
                intent.putExtra("venue", (Parcelable) selectedVenue);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_closed", product.getId());
            }
        });
        // Cancelable, so back or an outside tap fires the cancel listener that records the popup
        // close.
        builder.setCancelable(true).setView(view);
        builder.show();
    }

    /**
     * Rebuilds the rows listing every selected modifier: group choices first, then single
     * modifiers. The container is cleared first so that repeated calls after each sheet closes do
     * not stack rows. When an order line is being edited, the rebuilt line is also written back
     * into the order.
     */
    private void setUpContainer(Product product, LinearLayout container) {
        String shopId = UserData.getShopId(mContext);

        container.removeAllViews();

        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        List<GroupModifier> groupModifiers = product.getGroupModifiers();

        for (int i1 = 0; i1 < groupModifiers.size(); i1++) {
            GroupModifier groupModifier = groupModifiers.get(i1);
            if (groupModifier.getChoicesCount() > 0) {
                List<Choice> choices = groupModifier.getChoices();
                for (Choice choice : choices) {
                    // Choices with a count of zero are unselected and get no row.
                    if (choice.getCount() == 0) continue;

                    // A suffix appears only above one: "Milk" with count 2 gives "Milk x2", and
                    // with count 1 stays "Milk".
                    String title = choice.getTitle() + (choice.getCount() > 1 ? (" x" + choice.getCount()) : "");
                    // The cast applies to the unit price before the multiplication, so a price of
                    // 45.9 with count 2 shows 45 * 2 = 90.
                    String price = String.format(getString(R.string.rubles_short), String.valueOf((int) choice.getPrice(shopId) * choice.getCount()));

                    View view = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);
                    TextView titleTextView = (TextView) view.findViewById(R.id.modifier_title);
                    TextView priceTextView = (TextView) view.findViewById(R.id.modifier_price);

                    titleTextView.setText(title);
                    priceTextView.setText(price);

                    if ("taxopizza".equalsIgnoreCase("demo")) {
                        int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
                        titleTextView.setTextColor(actionColor);
                        priceTextView.setTextColor(actionColor);
                    }
                    // The price label is hidden when the unit price truncates to zero, which
                    // includes prices such as 0.5.
                    if ((int) (choice.getPrice(shopId)) == 0) {
                        priceTextView.setVisibility(View.GONE);
                    }

                    container.addView(view);
                }
            }
        }

        for (int i = 0; i < singleModifiers.size(); i++) {
            SingleModifier singleModifier = singleModifiers.get(i);
            if (singleModifier.getCount() > 0) {
                // Single modifiers always get the count suffix, so one unit shows as "Syrup x1",
                // unlike group choices.
                String title = singleModifier.getTitle() + " x" + singleModifier.getCount();
                // Here the full double total is formatted by Helper instead of being truncated to
                // an int.
                String price = Helper.getFormattedPrice(singleModifier.getPrice(shopId) * singleModifier.getCount(), mContext);

                View view = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);
                TextView titleTextView = (TextView) view.findViewById(R.id.modifier_title);
                TextView priceTextView = (TextView) view.findViewById(R.id.modifier_price);

                titleTextView.setText(title);
                priceTextView.setText(price);

                if ("taxopizza".equalsIgnoreCase("demo")) {
                    int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
                    priceTextView.setTextColor(actionColor);
                    titleTextView.setTextColor(actionColor);
                }
                if ((int) (singleModifier.getPrice(shopId)) == 0) {
                    priceTextView.setVisibility(View.GONE);
                }

                container.addView(view);
            }
        }

        // While editing, each rebuild replaces the line at PRODUCT_FROM_ORDER_POS with a fresh
        // copy of the product's current choices and keeps the quantity from
        // PRODUCT_FROM_ORDER_QUA, which defaults to 1.
        if (isFromOrder) {
            CurrentOrderItem currentOrderItem = new CurrentOrderItem();
            currentOrderItem.copyFromProduct(product, shopId);
            currentOrderItem.setQuantity(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));
            if (!isGiftsScreen) {
                order.items.set(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0), currentOrderItem);
            } else {
                // Positions count items first and then gifts, so the item count is subtracted:
                // with 3 items, position 4 is gift index 1.
                order.gifts.set(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0) - order.items.size(), currentOrderItem);
            }
            // Published at once, so other screens see the edited line without any separate save
            // step.
            StaticData.getInstance().setOrder(order);
        }
    }

    /**
     * A product on the stop list gets the not-available label instead of a price. Otherwise the
     * button shows the venue price including modifiers, formatted by Helper.
     */
    private void setUpPriceButtonText(String venueId) {
        if (StaticData.getInstance().getStopListPositions() != null &&
                StaticData.getInstance().getStopListPositions().getProducts() != null &&
                StaticData.getInstance().getStopListPositions().getProducts().contains(product.getId())) {
            priceButton.setVisibility(View.GONE);
            notAvailableTextView.setVisibility(View.VISIBLE);
        } else {
            double priceWithModifiers = product.getPriceWithModifiers(venueId);
            priceButton.setText(Helper.getFormattedPrice(priceWithModifiers, mContext));
            priceButton.setVisibility(View.VISIBLE);
            notAvailableTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws text centred horizontally on a transparent w by h bitmap. Longer text gets a smaller
     * font. One character sits at 2/5 of the height (h 50 gives 20); longer text sits at 2/5.5 of
     * it (h 55 gives 20).
     */
    private Drawable createMarkerIcon(Drawable markerImage, String text, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);

        switch (text.length()) {
            case 1:
                textPaint.setTextSize(12f);
                canvas.drawText(text, (w / 2), (int) ((h / 5.0) * 2), textPaint);
                break;
            case 2:
                textPaint.setTextSize(9.5f);
                canvas.drawText(text, (w / 2), (int) ((h / 5.5) * 2), textPaint);
                break;
            default:
                textPaint.setTextSize(9f);
                canvas.drawText(text, (w / 2), (int) ((h / 5.5) * 2), textPaint);
                break;
        }

        // LayerDrawable paints its layers in array order, so the text bitmap is drawn over the
        // marker image.
        return new LayerDrawable(new Drawable[]{
                markerImage,
                new BitmapDrawable(bitmap)
        });
    }

    /**
     * Fills every view from the product and wires all listeners. It builds the modifier list, then
     * the selected-modifier rows, and sets the price label last. A fixed string comparison at the
     * end switches to a grid variant that hides several sections.
     */
    private void setUpViews() {
        String venueId = UserData.getShopId(mContext);
        titleTextView.setText(product.getTitle());

        // With no description, the text and the divider above it are both hidden, so no empty gap
        // remains.
        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setText(String.format("%s", product.getDescription()));
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }
        // устанавливаем тип отображения изображения
        if (product.getPic_resize() == 0) {
            picassoProductImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            picassoProductImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // устанавливаем цвет фона
        try {
            // The stored value is hex without "#", so "FFFFFF" becomes "#FFFFFF". A malformed or
            // null value makes parseColor throw, and the catch keeps the default background.
            picassoProductImageView.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // показываем изображение
        if (product.getPics().size() > 0) {
            picassoProductImageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new ProductImagePagerAdapter(mContext, product.getPics(), product.getPic_resize()));
            indicator.setViewPager(viewPager);
            indicator.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(product.getPics().size());
        } else if (product.getPic() != null && !product.getPic().equals("")) {
                picassoProductImageView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rectangle).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(product.getPic()).into(picassoProductImageView);
        } else {
            picassoProductImageView.setVisibility(View.GONE);
            (rootView.findViewById(R.id.rectangle)).setVisibility(View.GONE);
            View productImageDivider = getActivity().findViewById(R.id.product_image_divider);
            if (productImageDivider != null) {
                productImageDivider.setVisibility(View.GONE);
            }
        }

        (rootView.findViewById(R.id.rectangle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the thumbnail and show the zoomed-in view once the image is loaded.

                final TouchImageView expandedImageView = (TouchImageView) rootView.findViewById(R.id.expanded_image);
                // Zooming always loads the single pic URL into the expanded view, even when the
                // pager is showing several pictures.
                Glide.with(mContext).load(product.getPic()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Helper.logError("image", "fail");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Helper.logError("image", "complete");
                        closeView.setVisibility(View.VISIBLE);
                        floatingActionButton.setVisibility(View.GONE);
                        picassoProductImageView.setVisibility(View.GONE);
                        (rootView.findViewById(R.id.background)).setVisibility(View.VISIBLE);
                        ZoomImageHelper.zoomImageFromThumb(mContext, expandedImageView, rootView, floatingActionButton);
                        // Returning false lets Glide still put the loaded drawable into the
                        // expanded view.
                        return false;
                    }
                }).into(expandedImageView);
            }
        });


        // Weight takes precedence over volume, and both are truncated for display, so 250.7 shows
        // as 250. When both are zero, the line is hidden.
        double weight = product.getWeight();
        double volume = product.getVolume();
        if (weight != 0) {
            weightTextView.setText(String.format(getString(R.string.weight_gr), String.valueOf((int) product.getWeight())));
        } else if (volume != 0) {
            weightTextView.setText(String.format(getString(R.string.volume_ml), String.valueOf((int) product.getVolume())));
        } else {
            weightTextView.setVisibility(View.GONE);
        }

        //discard modifiers choices btn
        setupDiscardModifierButton(product.getGroupModifiers(), product.getSingleModifiers());


        // Returning false leaves the long press unconsumed, so on release the platform still
        // performs the normal click.
        priceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shakeOffAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                priceButton.startAnimation(shakeOffAnimation);
                return false;
            }
        });

        Drawable d = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        if ("taxopizza".equalsIgnoreCase("freshcafe")
                || "taxopizza".equalsIgnoreCase("soliaris")) {
            d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        } else {
            d.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        }

        if ("taxopizza".contains("ajj")) {
            d.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        }
        priceButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        // Fiber, fat and carbohydrate values are truncated to whole numbers. Without composition
        // data, the whole block and its divider are hidden. Energy is handled separately and left
        // blank when it is zero.
        if (product.hasComposition()) {
            fiberTextView.setText(String.format(getString(R.string.fiber), String.valueOf((int) product.getFiber())));
            fatTextView.setText(String.format(getString(R.string.fat), String.valueOf((int) product.getFat())));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), String.valueOf((int) product.getCarbohydrate())));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }

        if (product.getEnergy() != 0) {
            EnergyTextView.setText(String.format(getString(R.string.energy), String.valueOf((int) product.getEnergy())));
        } else {
            EnergyTextView.setText("");
        }

        // New orders are added only outside edit mode. While an order line is edited, changes are
        // written by setUpContainer instead, so the price button is disabled and the floating
        // button is hidden.
        if (!isFromOrder) {
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addProduct();
                }
            });
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProduct();
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeProduct();
                }
            });


        } else {
            floatingActionButton.setVisibility(View.GONE);
            priceButton.setEnabled(false);
        }

        if ("taxopizza".equalsIgnoreCase("demo")) {
            int actionTextColor = Color.parseColor(CompanyData.getActionColor(mContext));
            priceButton.setTextColor(actionTextColor);
        }

        // By default, each modifier row opens a bottom sheet; the grid variant further down
        // replaces this layout and adapter.
        RecyclerView modifiersRecyclerView = (RecyclerView) rootView.findViewById(R.id.modifiers_container);

        if (!"taxopizza".equalsIgnoreCase("krispykreme")) {
            modifiersListAdapter = new ModifiersListAdapter(product, new ModifiersListAdapter.OnItemClickListener() {
                @Override
                public void onItemModifierClick(final Product product, List<SingleModifier> singleModifiers, int pos) {
                    // Single-modifier sheet: it cannot be cancelled, so only OK closes it. Closing
                    // it refreshes the list, the selected-modifier rows and the price, because
                    // choices are changed directly on the list passed in.
                    mBottomSheetSubDialog = new BottomSheetDialog(mContext);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                    view.setVerticalScrollBarEnabled(false);
                    mBottomSheetSubDialog.setCancelable(false);
                    mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (modifiersListAdapter != null) {
                                modifiersListAdapter.notifyDataSetChanged();
                                setUpContainer(product, containerView);
                            }
                            setUpPriceButtonText(UserData.getShopId(mContext));
                        }
                    });
                    Button okButton = (Button) view.findViewById(R.id.ok_button);
                    TextView choiceTitle = (TextView) view.findViewById(R.id.choice_title);
                    TextView choiceSubInfo = (TextView) view.findViewById(R.id.choice_subinfo);
                    RecyclerView choiceListView = (RecyclerView) view.findViewById(R.id.choice_listview);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetSubDialog.dismiss();
                        }
                    });
                    choiceTitle.setText(getString(R.string.singleModifier));
                    choiceSubInfo.setText("");
                    SingleModifierRecyclerViewAdapter adapter = new SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), singleModifiers, mContext);
                    choiceListView.setAdapter(adapter);

                    choiceListView.setHasFixedSize(true);
                    choiceListView.setLayoutManager(new LinearLayoutManager(mContext) {
                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }
                    });
                    choiceListView.setAdapter(adapter);

                    mBottomSheetSubDialog.setContentView(view);
                    mBottomSheetSubDialog.show();
                }

                @Override
                public void onItemModifierClick(final Product product, final GroupModifier groupModifier, int pos) {
                    // Group sheet: OK closes it only when at least the group's minimum is chosen.
                    // With a minimum of 1 and nothing chosen, a toast appears and the sheet stays
                    // open.
                    mBottomSheetSubDialog = new BottomSheetDialog(mContext);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                    view.setVerticalScrollBarEnabled(false);
                    mBottomSheetSubDialog.setCancelable(false);
                    mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (modifiersListAdapter != null) {
                                modifiersListAdapter.notifyDataSetChanged();
                                setUpContainer(product, containerView);
                            }
                            setUpPriceButtonText(UserData.getShopId(mContext));
                        }
                    });
                    final Button okButton = (Button) view.findViewById(R.id.ok_button);
                    TextView choiceTitle = (TextView) view.findViewById(R.id.choice_title);
                    final TextView choiceSubInfo = (TextView) view.findViewById(R.id.choice_subinfo);
                    RecyclerView choiceListView = (RecyclerView) view.findViewById(R.id.choice_listview);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (groupModifier.getChoicesCount() < groupModifier.getMin()) {
                                Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min), String.valueOf(groupModifier.getMin())), Toast.LENGTH_SHORT).show();
                            } else {
                                mBottomSheetSubDialog.dismiss();
                            }
                        }
                    });
                    choiceTitle.setText(groupModifier.getTitle());

                    // The format receives max, current count and max. A group with max 3 and one
                    // choice gets "3", "1", "3".
                    choiceSubInfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));

                    // A product priced in points is treated as a gift, and the adapter is told so.
                    boolean isGift = product.getPoints() > 0;

                    final GroupModifierRecyclerViewAdapter adapter = new GroupModifierRecyclerViewAdapter(groupModifier, mContext, isGift);
                    choiceListView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A refused choice leaves the group unchanged and shows a Snackbar
                            // over the OK button; the counter text is refreshed in both cases.
                            if (groupModifier.addChoice(position)) {
                                adapter.notifyDataSetChanged();
                            } else {
                                Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT).show();
                            }
                            choiceSubInfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));
                        }
                    });
                    // Callbacks from the adapter's own add and remove controls. Here the result of
                    // addChoice is ignored, so no Snackbar appears when it is refused.
                    adapter.setChoiceCallback(new ChoiceCallback() {
                        @Override
                        public void addChoice(int position) {
                            groupModifier.addChoice(position);
                            adapter.notifyDataSetChanged();
                            choiceSubInfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));
                        }

                        @Override
                        public void removeChoice(int position) {
                            groupModifier.removeChoice(position);
                            choiceSubInfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    choiceListView.setHasFixedSize(true);
                    choiceListView.setLayoutManager(new LinearLayoutManager(mContext) {
                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }
                    });
                    choiceListView.setAdapter(adapter);

                    mBottomSheetSubDialog.setContentView(view);
                    mBottomSheetSubDialog.show();
                }
            }, mContext);
            // The outer list reports that it cannot scroll vertically, so it never scrolls on its
            // own.
            modifiersRecyclerView.setHasFixedSize(true);
            // use a linear layout manager
            modifiersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext){
                @Override
                public boolean canScrollVertically() {
                    return  false;
                }
            });
            modifiersRecyclerView.setAdapter(modifiersListAdapter);
        }

        // The themed basket icon and colors come from BaseAppCompatActivity helpers, and this icon
        // replaces the one set on the price button earlier.
        Drawable priceButtonDrawable = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        BaseAppCompatActivity.coloringFilterToDrawable(mContext, priceButtonDrawable);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(priceButtonDrawable, null, null, null);
        BaseAppCompatActivity.coloringButtonText(mContext, priceButton, false);
        BaseAppCompatActivity.coloringViewBackgroundWithShadow(mContext, basketView);
        // Built after the adapter exists. In edit mode this also writes the current choices back
        // into the order right away.
        setUpContainer(product, containerView);
        // A money product with base price 0 shows the "add" label, any other money product goes
        // through setUpPriceButtonText, and a gift shows its points, for example "150".
        if (product.getPoints() == 0) {
            if (product.getPrice(venueId) == 0.0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText(String.valueOf(product.getPoints()));
        }

        // Grid variant: several sections are hidden, and only the first modifier group is shown,
        // as a two-column grid. This fragment is passed as the adapter's ModifierCallback.
        if ("taxopizza".equalsIgnoreCase("krispykreme")) {
            (rootView.findViewById(R.id.rectangle)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.selectedModifiersDivider)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.fragment_product_composition)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.dividerFat)).setVisibility(View.GONE);
            (rootView.findViewById(R.id.modifiers_div)).setVisibility(View.VISIBLE);
            upDivider.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
            ffcContainer.setVisibility(View.GONE);

            // set krispy donuts choices count to 0
            List<GroupModifier> groupModifiers = product.getGroupModifiers();
            for (GroupModifier gm : groupModifiers) {
                for (Choice choice : gm.getChoices()) {
                    choice.setCount(0);
                }
            }

            modifiersRecyclerView.setHasFixedSize(true);
            modifiersRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The grid needs at least one group; without one, no adapter or divider decoration is
            // set.
            if (product.getGroupModifiers() != null && product.getGroupModifiers().size() > 0) {
                modifiersRecyclerView.setAdapter(new GridGroupModifiersAdapter(getActivity().getSupportFragmentManager(), product.getGroupModifiers().get(0), this));
                modifiersRecyclerView.addItemDecoration(new GridDividerItemDecoration(
                        ContextCompat.getDrawable(mContext, R.drawable.divider_horizontal),
                        ContextCompat.getDrawable(mContext, R.drawable.divider),
                        2));
            }
        }

    }

    @Override
    public void updateModifier() {
        // здесь происходит как бы рефреш уввета глазков для выбора донатсов
        TextView modifierMeterTextView = (TextView) rootView.findViewById(R.id.krispy_donuts_meter);
        // Shows chosen count over maximum for the first group using Locale.US digits, for example
        // "2/6". It needs the meter view in the layout and at least one group on the product.
        modifierMeterTextView.setText(String.format(Locale.US, "%d/%d", product.getGroupModifiers().get(0).getChoicesCount(), product.getGroupModifiers().get(0).getMax()));
    }

    private void removeProduct() { // здесь происходит удаление товара
        // The line to remove is rebuilt from the product's current choices, so which order entry
        // matches it is decided by CurrentOrder.removeItem. It reads the order from StaticData
        // rather than from the field.
        String ven_id = UserData.getShopId(mContext);
        CurrentOrderItem currentOrderItem = new CurrentOrderItem();
        currentOrderItem.copyFromProduct(product, ven_id);
        CurrentOrder order = StaticData.getInstance().getOrder();
        order.removeItem(currentOrderItem);
        StaticData.getInstance().setOrder(order);
        fragmentManagerCallback.updateFloatingButton(true);
        showButtons();
    }

    /**
     * Gates the subscription category first, then validates the modifiers and adds the product
     * either as a money item or as a gift paid with points. It publishes the order and refreshes
     * the floating button and the quantity controls.
     */
    private void addProduct() {
        String ven_id = UserData.getShopId(mContext);

        // Если идет открытие скрина из подписки!
        if (getActivity().getIntent().hasExtra("CATEGORY_ID")
                && getActivity().getIntent().getStringExtra("CATEGORY_ID") != null
                && getActivity().getIntent().getStringExtra("CATEGORY_ID").equals("1")
                && (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            // In the subscription category with no days or no cups left, a subscriber gets the
            // subscription dialog and anyone else is sent to buy a subscription; in both cases
            // nothing is added.
            if (UserData.hasSubscription(mContext)) {
                subscriptionDialog();
            } else {
                Intent intentBuy = new Intent(mContext, SubscriptionBuyActivity.class);
                startActivity(intentBuy);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
            return;
        }

        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "price_pressed", priceButton.getText().toString());
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_added", product.getId());


        // save modifier choices to the database in the background
        Thread writeChoiceDataBaseThread = new ChoiceThread(product, mContext);
        // The save is started before validation, so the choices are stored even when the item is
        // then refused.
        writeChoiceDataBaseThread.start();

        // When the modifiers are incomplete, a toast is shown and the order is left untouched.
        if (!product.isItOk()) {
            Toast.makeText(mContext, "Выбраны не все модификаторы", Toast.LENGTH_SHORT).show();
            return;
        }

        Snackbar.make(rootView, R.string.productAdded, Snackbar.LENGTH_SHORT).show();

        CurrentOrderItem currentOrderItem = new CurrentOrderItem();
        currentOrderItem.copyFromProduct(product, ven_id);

        // The field can still be null here, in which case a fresh order is started.
        if (order == null) {
            order = new CurrentOrder();
        }

        if (product.getPoints() == 0) {
            if (order.getItems() == null) {
                order.setItems(new ArrayList<CurrentOrderItem>());
            }
            order.addItem(currentOrderItem);
        } else {
            if (order.getGifts() == null) {
                order.setGifts(new ArrayList<CurrentOrderItem>());
            }
            // Available points are the total balance minus the points already used by gifts in the
            // order. With 500 and 350, 150 remain, so a 200-point gift is refused.
            if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < currentOrderItem.getPoints()) {
                Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                return;
            }
            order.addGifts(currentOrderItem);
            // The running total of points spent is taken from the order after the gift is added.
            GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
        }
        StaticData.getInstance().setOrder(order);

        fragmentManagerCallback.updateFloatingButton(true);
        showButtons();
    }

    /**
     * Only used when the plus_minus_in_menu flag is set. If this product id is already in the
     * order, the count and the plus and minus buttons replace the price button; otherwise the
     * price button returns.
     */
    private void showButtons() {
        if (getResources().getBoolean(R.bool.plus_minus_in_menu)) {
            int quantityMenuItem = StaticData.getInstance().getOrder().getItemQuantity(product.getId());
            quantity.setText(String.valueOf(quantityMenuItem));
            if (quantityMenuItem > 0) {
                priceButton.setVisibility(View.GONE);
                quantity.setVisibility(View.VISIBLE);
                plus.setVisibility(View.VISIBLE);
                minus.setVisibility(View.VISIBLE);
            } else {
                quantity.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                minus.setVisibility(View.GONE);
                priceButton.setVisibility(View.VISIBLE);

            }
        }
    }

    private void subscriptionDialog() {
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one is visible. Adding the transaction to the back stack lets back close the
        // dialog.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev); // убираем уже показанное диалоговое окно
        }
        ft.addToBackStack(null);
        SubscriptionDialogFragment.newInstance().show(ft, "subscription-dialog-fragment-tag");
    }

    /**
     * Opens the single-modifier list in a dialog. OK refreshes the price label and the modifier
     * rows in container.
     */
    private void dialogSingleModifier(List<SingleModifier> singleModifiers, View view, final Button priceButton, final LinearLayout container) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "single_modifier_show", product.getId() + "");
        final String ven_id = UserData.getShopId(mContext);
        final CustomAlertDialog singleModifierDialog = new CustomAlertDialog(mContext);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.single_modifier_listview);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new SingleModifierAdapter(mContext, getActivity().getLayoutInflater(), singleModifiers));
        singleModifierDialog.setCancelable(true);
        singleModifierDialog.setView(dialogView);
        singleModifierDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "popup_closed", "");
            }
        });
        singleModifierDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                product.getPriceWithModifiers(ven_id);
                // OK applies the same price-label rule as setUpViews and then rebuilds the
                // selected-modifier rows.
                if (product.getPoints() == 0) {
                    if (product.getPrice(ven_id) == 0.0) {
                        priceButton.setText(getString(R.string.add));
                    } else {
                        setUpPriceButtonText(ven_id);
                    }
                } else {
                    priceButton.setText(String.format(Locale.US, "%d", product.getPoints()));
                }
                singleModifierDialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "ok_pressed", "");
                setUpContainer(product, container);
                // When an order line is edited, choices are saved here, because addProduct, which
                // normally saves them, is not reachable in that mode.
                if (isFromOrder) {
                    Thread writeChoiceDataBaseThread = new ChoiceThread(product, mContext);
                    writeChoiceDataBaseThread.start();
                }
            }
        });
        singleModifierDialog.show();
        AnalyticsTracker.sendScreen(mContext, R.string.singleModifierScreen);
        if ("taxopizza".equalsIgnoreCase("demo")) {
            int actionTextColor = Color.parseColor(CompanyData.getActionColor(mContext));
            singleModifierDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(actionTextColor);
        } else {
            singleModifierDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.main));
        }
    }

    private void setupDiscardModifierButton(final List<GroupModifier> groupModifiers, final List<SingleModifier> singleModifiers) {
        // Runs only for one build variant, chosen by a fixed string comparison, and only when the
        // product has modifiers of some kind.
        if ("taxopizza".equalsIgnoreCase("fivespices") == false) return;
        if (groupModifiers.size() == 0 && singleModifiers.size() == 0) return;

        modifiersDivider.setVisibility(View.VISIBLE);
        discardModifiersBtn.setVisibility(View.VISIBLE);

        discardModifiersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every choice in both lists and then refreshes the modifier list, price
                // and selected rows. The list adapter is created in setUpViews, after this setup
                // but before any click can happen.
                Utils.removeGroupModifierChoices(groupModifiers);
                Utils.removeSingleModifierChoices(singleModifiers);
                modifiersListAdapter.notifyDataSetChanged();
                String shopId = UserData.getShopId(mContext);
                setUpPriceButtonText(shopId);
                setUpContainer(product, containerView);


            }
        });


    }

}
