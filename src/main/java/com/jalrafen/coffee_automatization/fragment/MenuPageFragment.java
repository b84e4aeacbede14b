/*
 * Shows one level of a coffee-shop menu in a RecyclerView: either one category's products and
 * subcategories, or a bare list of categories. It routes taps to deeper menu pages, the product
 * screen, modifier bottom sheets or the shared current order. The page's data comes from fragment
 * arguments, with a MenuStoring cache as fallback. A swipe-to-refresh downloads the whole menu
 * again with Volley and rebuilds the page through loadCategory. The toolbar search builds
 * suggestions from flattened "order;title;price;pic" strings taken from the LoadedData menu. The
 * order, the gift-point balance and the stop list live in the StaticData and GiftsData stores, so
 * every page sees the same basket.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuSuggestionsAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.StopListPositions;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.StopListRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for its own menu adapter, the search view, the modifier sheets and its Volley
 * requests, so every callback below runs on this one instance and shares its fields.
 */
public class MenuPageFragment extends Fragment implements OrderAdapterCallback,
        Response.Listener<JSONObject>,
        Response.ErrorListener,
        MenuRecyclerViewAdapter.OnItemButtonCLickListener,
        MenuRecyclerViewAdapter.OnItemClickListener,
        SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener,
        OnItemPriceClickListener,
        ModifiersListAdapter.OnItemClickListener,
        MenuFragmentStatePagerAdapter.Update {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView menuListView;
    private TextView bonusBalance;
    /**
     * category is the page's category, replaced by a cache lookup in loadCategory and set to null
     * before a refreshed menu is applied; searchedCategory is filled only by
     * recursiveSearchProduct.
     */
    private Category category, searchedCategory;
    /**
     * Non-null only for pages built with the list factory; setUpMenu then shows these categories
     * without products, and category taps open nested pages instead of a slide pager.
     */
    private List<Category> categoryList;
    private MenuRecyclerViewAdapter adapter;
    /**
     * Adapter of the main modifiers sheet currently open; the OK buttons of the sub-sheets refresh
     * it so chosen modifiers show up in the main list.
     */
    private ModifiersListAdapter modifiersListAdapter;
    private SearchView searchView;
    private Product searchedProduct;
    private View rootView;
    private ContentLoadingProgressBar progressBar;
    private RelativeLayout orderLayout;
    /**
     * Price/add button of the main modifiers sheet, rewritten by the sub-sheets after each choice
     * so the shown price includes the modifiers.
     */
    private Button priceBottomSheetButton;
    /**
     * The host activity, captured in onCreate and used as Context by every later step, including
     * search setup and the response callbacks.
     */
    private Context mContext;


    private static final String CATEGORY_KEY = "CATEGORY_KEY";
    private static final String CATEGORY_LIST_KEY = "CATEGORY_LIST_KEY";

    /**
     * Static, so a single request queue is shared by every instance; requests are tagged with the
     * fragment so each page can cancel only its own.
     */
    private static VolleyRequestQueue queue;
    /**
     * Set only when the host activity implements the callback and cleared in onDetach, which is
     * why most calls to it are wrapped in a null check.
     */
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    /**
     * Kept apart from category so loadCategory can still find the page's category in MenuStoring
     * after onResponse has set category to null.
     */
    private String categoryID;
    /**
     * The first dialog is the main modifiers sheet; the second is a choice sheet opened on top of
     * it for one single or group modifier.
     */
    private BottomSheetDialog mBottomSheetDialog, mBottomSheetSubDialog;
    /**
     * searchList and categoriesOfSearchedProductsList are filled together by recursiveSearch, so
     * the same index in both refers to one match and its category.
     */
    private List<Product> searchList;
    private List<Category> categoriesOfSearchedProductsList;
    /**
     * Each entry is "order;title;price;pic" from recursiveSearchNames; onQueryTextChange splits it
     * on ';' and reads index 1 as the title.
     */
    private ArrayList<String> productsNames;
    private RecyclerView searchRecyclerView;
    /**
     * Top-level categories of the stored menu, loaded lazily the first time the search view is set
     * up and then reused by suggestion lookups.
     */
    private List<Category> menu;
    private ArrayList<String> stopList;

    public MenuPageFragment() {
    }

    /**
     * Show this menu page fragment
     *
     * @param category category contents which should be shown
     */
    public static MenuPageFragment newInstance(Category category) {
        // The category is stored under CATEGORY_KEY and read back in onCreate; no list is stored,
        // so categoryList stays null for this page.
        Bundle bundle = new Bundle();
        bundle.putParcelable(CATEGORY_KEY, category);
        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Show this menu page fragment.
     * It shows whole list of categories without parent category
     *
     * @param categories category contents which should be shown
     */
    public static MenuPageFragment newInstance(List<Category> categories) {
        Bundle bundle = new Bundle();
        // The list is cast, so the caller must pass an ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putParcelableArrayList(CATEGORY_LIST_KEY, (ArrayList<Category>) categories);
        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update() {
        // Called through the pager adapter's Update interface to redraw rows, for example after
        // the order changed on another page; it does nothing before the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only one of the two arguments is present, depending on which factory built the page, so
        // one of category and categoryList is always null here.
        category = getArguments().getParcelable(CATEGORY_KEY);

        if (category != null)
            categoryID = category.getInfo().getId();

        mContext = getActivity();
        // Created only on the first onCreate of any instance, then kept for all later pages.
        if (queue == null)
            queue = VolleyRequestQueue.getInstance(getActivity());

        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
        categoryList = getArguments().getParcelableArrayList(CATEGORY_LIST_KEY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // When another fragment has already filled the menu with visible items, that menu is kept,
        // and no second search view is created or wired to this page.
        if (menu.hasVisibleItems()) {
            super.onCreateOptionsMenu(menu, menuInflater);
            return;
        }
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getActivity()
                    .getSystemService(Context.SEARCH_SERVICE);
            setUpSearchView(searchItem, searchManager);
        }
        searchItem.setVisible(true);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void setUpSearchView(MenuItem searchItem, SearchManager searchManager) {

        // setUpSearchView must run after onCreate, because it reads mContext for the menu, the
        // shop id and the prices.
        searchView = (SearchView) searchItem.getActionView();
        if (menu == null) {
            menu = LoadedData.getMenu(mContext).getMenu();
        }
        if (searchView != null) {
            // The inner text field has no public id in the support SearchView, so the platform id
            // is looked up by its resource name.
            int textViewId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(textViewId);
            // Reflection sets TextView's private cursor drawable resource to 0 so the cursor takes
            // the text colour; any failure, such as the field being absent, is swallowed and the
            // default cursor stays.
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchText, 0);
            } catch (Exception ignored) {
            }

            searchView.setQueryHint(getString(R.string.search));
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getActivity().getComponentName()));
            // Stops the keyboard from switching to full-screen extract mode in landscape, so the
            // suggestions under the field stay visible.
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            String shopId = UserData.getShopId(mContext);
            // The name list is rebuilt on every setup, so suggestion prices follow the shop
            // selected at that moment.
            productsNames = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                recursiveSearchNames(menu.get(i), shopId);
            }

            searchView.setOnSuggestionListener(this);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Hides the in-page results list; returning false lets SearchView run its own
                    // close behaviour as well.
                    searchRecyclerView.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    /**
     * For Search functionality
     *
     * @param category menu category to search
     * @param keywords search query splited to separate words
     */
    private void recursiveSearch(Category category, String[] keywords) {
        // A category that has products is matched only on those products, and its subcategories
        // are not visited; only categories with no products are descended into.
        List<Product> products = category.getItems();
        int count = products.size();
        if (count > 0) {
            for (int j = 0; j < products.size(); j++) {
                Product product = products.get(j);
                String producTitle = product.getTitle().toLowerCase();

                // A product matches when its lower-cased title contains any one keyword; the break
                // adds each product and its category at most once.
                for (int word = 0; word < keywords.length; word++) {
                    if (producTitle.contains(keywords[word].toLowerCase())) {
                        searchList.add(product);
                        categoriesOfSearchedProductsList.add(category);
                        break;
                    }
                }
            }
        } else {
            List<Category> categories = category.getCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearch(categories.get(i), keywords);
                }
            }
        }
    }

    private void recursiveSearchNames(Category category, String shopId) {
        // Same traversal as recursiveSearch: the products of a category are listed, and
        // subcategories are reached only through categories with no products of their own.
        List<Product> products = category.getItems();
        int count = products.size();
        if (count > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                // Fields are joined with ';', so a title containing ';' shifts the fields that
                // onQueryTextChange reads; for order 3, title "Latte", price 150 and pic "a.png"
                // the entry is "3;Latte;150;a.png".
                String productTileWithPrice = product.getTitle() + ";" + product.getPrice(shopId) + ";" + product.getPic();
                productsNames.add(product.getOrder() + ";" + productTileWithPrice);
            }
        } else {
            List<Category> categories = category.getCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearchNames(categories.get(i), shopId);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must exist before loadCategory or setUpMenu, which use menuListView and
        // progressBar; setHasOptionsMenu makes the host call onCreateOptionsMenu.
        initViews(inflater, container);
        setHasOptionsMenu(true);
        updateToolbar();

        // A category page may need the cache lookup in loadCategory, while a list page already has
        // everything it shows and goes straight to setUpMenu.
        if (category != null)
            loadCategory();
        else
            setUpMenu();

        setUpSwipeToRefresh();

        return rootView;
    }

    private void updateToolbar() {
        // Passing false hides the host's floating order button on entering the page; adding or
        // removing an item passes true later.
        if (fragmentManagerCallback != null)
            fragmentManagerCallback.updateFloatingButton(false);
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);
        bonusBalance = (TextView) rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = (RecyclerView) rootView.findViewById(R.id.fragment_page_list);
        menuListView.setHasFixedSize(true);
        progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress_bar_menu);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        menuListView.setLayoutManager(llm);

        searchRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_list);
        searchRecyclerView.setHasFixedSize(true);
        // A grid with one column lays out like a vertical list.
        searchRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    /**
     * Shows the available gift points balance
     */
    private void showBonusBalance() {
        // Shows points still free to spend: total balance minus the points taken by gifts in the
        // current order, e.g. 120 − 50 shows 70.
        bonusBalance.setText(String.format("%s %d", getString(R.string.bonusesAvailable),
                GiftsData.getGiftsBalance(mContext)
                        - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }

    private void setUpSwipeToRefresh() {
        //если страничка с бонусный, не используем обновление при свайпе
        //if current page is gifting, SwipeToRefresh will not be used
        if (category != null && category.getInfo().getTitle().equals(getString(R.string.gifts))) {
            // The gifts page is recognised by its title equal to the localized gifts string; a
            // pull there only stops the spinner at once, with no request.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update", "");
                    // Pending requests tagged with this page are cancelled first, so repeated
                    // pulls don't deliver several menus one after another.
                    queue.cancelAll(MenuPageFragment.this);
                    PrettyBaseRequest request;
                    if ("taxopizza".contains("cosmotheca")) {
                        request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET,
                                Constants.MENU_URL + "&request_menu_frame=true",
                                MenuPageFragment.this,
                                MenuPageFragment.this){
                            @Override
                            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                                JSONObject json;
                                try {
                                    json = new JSONObject(new String(response.data));
                                    return Response.success(json, null);
                                } catch (JSONException e) {
                                    return Response.error(new ParseError(e));
                                }
                            }};
                    } else {
                        request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET,
                                Constants.MENU_URL,
                                MenuPageFragment.this,
                                MenuPageFragment.this) {
                            @Override
                            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                                JSONObject json;
                                // The body is decoded with the platform's default charset; the
                                // null cache entry keeps Volley from caching the menu, and bad
                                // JSON becomes a ParseError that reaches onErrorResponse.
                                try {
                                    json = new JSONObject(new String(response.data));
                                    return Response.success(json, null);
                                } catch (JSONException e) {
                                    return Response.error(new ParseError(e));
                                }
                            }
                        };
                    }
                    // The tag lets both the next pull and onDestroy cancel this request.
                    request.setTag(MenuPageFragment.this);
                    queue.add(request);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Rows are redrawn on each resume because the order may have changed on another screen;
        // the stop list is then checked for the current shop.
        super.onResume();

        if (menuListView != null)
            if (menuListView.getAdapter() != null)
                menuListView.getAdapter().notifyDataSetChanged();

        //если это страничка бонусная, идет показ бонусного баланса
        //if current page is gifting, it will show gift-points balance
        if (category != null && getString(R.string.gifts).equals(category.getInfo().getTitle())) {
            showBonusBalance();
        }

        getStopList();

        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Sets Menu Adapter if a product categories and a products themselves have been acquired
     */
    private void setUpMenu() {
        // Needs category or categoryList to be set; if both are, the list wins because its adapter
        // is built last. The progress bar is hidden only here, so it stays up until the page has
        // data.
        progressBar.hide();
        if (category != null) {
            adapter = new MenuRecyclerViewAdapter(category.getItems(),
                    category.getCategories(), this, mContext);
        }
        if (categoryList != null) {
            adapter = new MenuRecyclerViewAdapter(new ArrayList<Product>(), categoryList,
                    this, mContext);
        }
        adapter.setOnItemClickListener(this);
        // Applies the cached stop list at once, even if it belongs to another shop; getStopList in
        // onResume replaces it when the shop differs.
        if (StaticData.getInstance().getStopListPositions()!=null) {
            adapter.setStopList(StaticData.getInstance().getStopListPositions().getProducts());
        }
        menuListView.setAdapter(adapter);
    }

    private void loadCategory() {
        // A category passed with subcategories or products is shown as is; an empty one is taken
        // as a placeholder to resolve from the cached menu by categoryID.
        if (category != null && (!category.getCategories().isEmpty()
                || !category.getItems().isEmpty())) {
            setUpMenu();
        } else { // if there are no subcategories, try to get it from menu cache
            category = MenuStoring.getInstance().getCategory(categoryID);

            // When the cache has no such category, the page only logs, and no adapter is built, so
            // the list stays empty.
            if (category == null) {
                Helper.logDebug("MenuStoring", "from request");
            } else {
                Helper.logDebug("MenuStoring", "from cache");
                setUpMenu();
            }
        }
    }

    /**
     * Opens the product screen for the selected product
     *
     * @param product product that was selected
     */
    public void startPagerActivity(Product product) {
        // The product goes to ProductFragment under "PRODUCT_FROM_MENU" and is pushed through the
        // host; the transition override below still runs when there is no host callback.
        if (fragmentManagerCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PRODUCT_FROM_MENU", product);
            ProductFragment productFragment = new ProductFragment();
            productFragment.setArguments(bundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(productFragment, true, true);
        }
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    @Override
    public void productAdded() {
        // Called after a gift is added so the label shows the lowered free balance.
        showBonusBalance();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Snackbar.make(fragmentManagerCallback.getRootView(),
                getString(R.string.internetFailed), Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_failed",
                error.toString() + "");
    }

    /**
     * The downloaded menu is stored first, then the page is rebuilt through loadCategory from the
     * stored menu's category with this page's id.
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        if ("taxopizza".contains("cosmotheca")) {
            // refresh category map
            MenuStoring.getInstance().newCategoryMap();
        }
        // Storing the raw JSON first means the loadCategory call below and every later page read
        // the new menu.
        LoadedData.setMenu(mContext, jsonObject.toString());
        // Clearing category forces loadCategory past its first branch, so the page is rebuilt from
        // the stored menu by categoryID.
        category = null;
        loadCategory();
        Snackbar.make(fragmentManagerCallback.getRootView(),
                getString(R.string.menuUpdated), Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_success", "");

    }

    @Override
    public void onDestroy() {
        // Cancels this page's tagged requests so no response arrives after the fragment is gone.
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(Product product, View v, int pos) {
        //open product modifiers dialog if the product has modifiers
        //открыть диалог модификаторов, если они есть
        if (category != null && category.getInfo() != null &&
                category.getInfo().getId() != null &&
                category.getInfo().getId().equals("1") &&
                (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            // With 0 days or 0 cups left, a subscriber sees the subscription dialog and anyone
            // else is sent to the purchase screen; either way nothing is added.
            if (UserData.hasSubscription(mContext)) {
                subscriptionDialog();
            } else {
                Intent subscriptionBuy = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(subscriptionBuy);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
            return;
        }
        if ("taxopizza".equalsIgnoreCase("krispykreme")) {
            startPagerActivity(product);
        } else if (product.hasGroupModifiers() || product.hasSingleModifiers()) {
            startModifiersDialog(category, product, v, pos);
        } else {
            addProductToBasket(category, product, v, pos);
        }
    }

    @Override
    public void onMinusClick(Product product, View v, int pos) {
        String shopId = UserData.getShopId(mContext);
        CurrentOrderItem cItem = new CurrentOrderItem();
        cItem.copyFromProduct(product, shopId);
        CurrentOrder curOrder = StaticData.getInstance().getOrder();
        curOrder.removeItem(cItem);
        adapter.notifyDataSetChanged();
        // The order is written back to StaticData, and the floating button is shown again to
        // reflect the change.
        StaticData.getInstance().setOrder(curOrder);

        if (fragmentManagerCallback != null) {
            fragmentManagerCallback.updateFloatingButton(true);
        }
    }

    /**
     * The promo gate is repeated here because the modifiers sheet calls this method directly,
     * bypassing onClick.
     */
    private void addProductToBasket(Category category, Product product, View v, int pos) {
        String shopId = UserData.getShopId(mContext);
        if (category != null && category.getInfo() != null && category.getInfo().getId() != null &&
                category.getInfo().getId().equals("1") &&
                (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            if (UserData.hasSubscription(mContext)) {
                subscriptionDialog();
            } else {
                Intent subscriptionBuy = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(subscriptionBuy);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
            return;
        }
        Snackbar.make(v, R.string.productAdded, Snackbar.LENGTH_SHORT).show();
        CurrentOrderItem cItem = new CurrentOrderItem();
        cItem.copyFromProduct(product, shopId);
        Helper.logDebug("Gifts", "Hi");
        CurrentOrder curOrder = StaticData.getInstance().getOrder();
        // No stored order yet means this is the first item, so a new CurrentOrder is created and
        // saved further down.
        if (curOrder == null) {
            curOrder = new CurrentOrder();
        }


        // Products with 0 points are normal items; any other value makes the product a gift paid
        // with points and kept in a separate list.
        if (product.getPoints() == 0) {
            if (curOrder.getItems() == null) {
                curOrder.setItems(new ArrayList<CurrentOrderItem>());
            }
            curOrder.addItem(cItem);
        } else {
            if (curOrder.getGifts() == null) {
                curOrder.setGifts(new ArrayList<CurrentOrderItem>());
                Helper.logDebug("Gifts", "setGifts");
            }
            int balanceOld = GiftsData.getGiftsBalance(mContext) -
                    GiftsData.getGiftsCurrentBalance(mContext);
            // Example: balance 100 with 80 already in gifts leaves 20, so a 30-point gift is
            // refused and the order is not saved.
            if (balanceOld < cItem.getPoints()) {
                Snackbar.make(v, mContext.getString(R.string.pointsTooSmall),
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .setDuration(Snackbar.LENGTH_LONG).show();
                return;
            }
            curOrder.addGifts(cItem);

            int balance = curOrder.getGiftsBalance();
            // The current balance is set to the order's gift total, which is the amount
            // showBonusBalance subtracts from the full balance.
            GiftsData.setGiftsCurrentBalance(mContext, balance);
            productAdded();
            Helper.logDebug("Gifts", "add gifts");
        }

        // Saved to StaticData so the basket and other menu pages see the change.
        StaticData.getInstance().setOrder(curOrder);

        if (fragmentManagerCallback != null) {
            fragmentManagerCallback.updateFloatingButton(true);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Product product, int pos) {
        // The logged index is the product's position in this page's products, or -1 when it is not
        // among them.
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_selected",
                product.getId() + ", " + category.getItems().indexOf(product));
        startPagerActivity(product);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no later callback reaches a detached activity through it.
        fragmentManagerCallback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that don't implement the callback leave it null, and the navigation that needs it
        // is skipped.
        if (activity instanceof MaterialFragmentActivityCallback) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) activity;
        }
    }

    @Override
    public void onItemClick(List<Category> categories, int pos) {
        // On a category page the tapped category opens in a slide pager holding all its sibling
        // categories at the tapped position; on a list page it opens a single page, which shows a
        // list if it has subcategories and products otherwise.
        if (fragmentManagerCallback != null) {
            Fragment newFragment;
            if (categoryList == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", pos);
                bundle.putString("title", categories.get(pos).getInfo().getTitle());
                bundle.putParcelableArrayList("categories", new ArrayList<>(categories));
                newFragment = new MenuSlidePagerFragment();
                newFragment.setArguments(bundle);
            } else {
                if (categories.get(pos).getCategories().isEmpty()) {
                    newFragment = newInstance(categories.get(pos));
                } else {
                    newFragment = newInstance(categories.get(pos).getCategories());
                }
            }
            fragmentManagerCallback.beginFragmentManagerTransaction(newFragment, true, true);
        }
    }

    private void subscriptionDialog() {
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one exists; the back stack entry lets Back close it.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().
                findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SubscriptionDialogFragment.newInstance().show(ft, "subscription-dialog-fragment-tag");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView itself.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        String[] columns = {"_id", "TITLE", "PRICE", "PIC"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // On the first change with no name list, the list is built and this keystroke gets no
        // suggestions; matching starts at the next change.
        if (productsNames == null) {
            String shopId = UserData.getShopId(mContext);
            productsNames = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                recursiveSearchNames(menu.get(i), shopId);
            }
        } else {
            // Keywords are split on single spaces and a title matches if it contains any one of
            // them: "latte ice" gives "latte" and "ice", so "Iced tea" matches.
            String[] keywords = newText.toLowerCase().split(" ");
            for (String productName : Arrays.copyOf(productsNames.toArray(), productsNames.size(), String[].class)) {
                String[] productData = productName.split(";");
                // String.split drops trailing empty strings, so "3;Latte;150;" gives three parts;
                // the row is padded with an empty picture so the cursor always gets four columns.
                if (productData.length < 4) {
                    productData = new String[4];
                    String[] positionNameAndPrice = productName.split(";");
                    productData[0] = positionNameAndPrice[0];
                    productData[1] = positionNameAndPrice[1];
                    productData[2] = positionNameAndPrice[2];
                    productData[3] = "";
                }
                String producTitle = productData[1].toLowerCase();
                for (int word = 0; word < keywords.length; word++) {
                    if (producTitle.contains(keywords[word])) {
                        cursor.addRow(productData);
                        break;
                    }
                }
            }
        }

        // A new suggestions adapter is set on every change that finds rows; true is returned only
        // when at least one row matched.
        if (cursor.getCount() != 0) {
            MenuSuggestionsAdapter mSuggestionsAdapter = new MenuSuggestionsAdapter(
                    getActivity(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            mSuggestionsAdapter.setOnItemPriceClickListener(this);
            searchView.setSuggestionsAdapter(mSuggestionsAdapter);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false keeps SearchView's default handling of a highlighted suggestion.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {

        MatrixCursor matrixCursor = (MatrixCursor) searchView.getSuggestionsAdapter().getItem(
                position);
        String name = matrixCursor.getString(matrixCursor.getColumnIndex("TITLE"));
        searchedCategory = null;
        searchedProduct = null;
        for (int i = 0; i < menu.size(); i++) {
            recursiveSearchProduct(menu.get(i), name);
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // searchedProduct stays null when no title matched, and that null is passed on to the
        // product screen.
        startPagerActivity(searchedProduct);

        return true;
    }

    private void recursiveSearchProduct(Category category, String name) {
        // Once a match is recorded, every call and loop below returns early, so the first match in
        // depth-first order is kept.
        if (searchedProduct != null && searchedCategory != null)
            return;
        List<Product> products = category.getItems();
        int count = products.size();
        if (count > 0) {
            for (int j = 0; j < products.size(); j++) {

                Product product = products.get(j);
                if (product.getTitle().equals(name)) {
                    searchedProduct = product;
                    searchedCategory = category;
                    return;
                }
            }
        } else {
            List<Category> categories = category.getCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    if (searchedCategory == null && searchedProduct == null) {
                        recursiveSearchProduct(categories.get(i), name);
                    }
                }
            }
        }
    }

    @Override
    public void onItemPriceClick(int index, String price) {
        //ничего не надо по нажатию на цену пока в поиске
    }


    @Override
    public void onItemModifierClick(final Product product, List<SingleModifier> modifiers, int position) {

        mBottomSheetSubDialog = new BottomSheetDialog(mContext);
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
        sheetView.setVerticalScrollBarEnabled(false);
        Button okButton = (Button) sheetView.findViewById(R.id.ok_button);
        TextView title = (TextView) sheetView.findViewById(R.id.choice_title);
        TextView subinfo = (TextView) sheetView.findViewById(R.id.choice_subinfo);
        RecyclerView modifiersChoice = (RecyclerView) sheetView.findViewById(R.id.choice_listview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetSubDialog.dismiss();
                if (modifiersListAdapter != null) {
                    modifiersListAdapter.notifyDataSetChanged();
                    if (product.getPoints() > 0) {
                        // Gift products show their points with the "б." suffix, formatted with
                        // Locale.US; others show the price including chosen modifiers for the
                        // current shop.
                        priceBottomSheetButton.setText(String.format(Locale.US,"%d б.", product.getPoints()));
                    } else {
                        double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
                        priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
                    }
                }
            }
        });

        title.setText(getString(R.string.singleModifier));
        subinfo.setText("");

        SingleModifierRecyclerViewAdapter singleModifierRecyclerViewAdapter = new
                SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), modifiers, mContext);
        modifiersChoice.setAdapter(singleModifierRecyclerViewAdapter);
        modifiersChoice.setHasFixedSize(true);
        modifiersChoice.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        modifiersChoice.setAdapter(singleModifierRecyclerViewAdapter);

        mBottomSheetSubDialog.setContentView(sheetView);
        mBottomSheetSubDialog.show();
    }

    @Override
    public void onItemModifierClick(final Product product, final GroupModifier modifier, int
            position) {

        try {
            // Logs the whole modifier as JSON; a serialization failure is only printed and the
            // sheet still opens.
            Helper.logError("modifier: " + LoganSquare.serialize(modifier));
            Helper.logError("modifiers size: " + modifier.getChoices().size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        mBottomSheetSubDialog = new BottomSheetDialog(mContext);
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
        sheetView.setVerticalScrollBarEnabled(false);

        final Button okButton = (Button) sheetView.findViewById(R.id.ok_button);
        TextView title = (TextView) sheetView.findViewById(R.id.choice_title);
        final TextView subInfo = (TextView) sheetView.findViewById(R.id.choice_subinfo);
        RecyclerView modifiersChoice = (RecyclerView) sheetView.findViewById(R.id.choice_listview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifier.getChoicesCount() < modifier.getMin()) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.modifiers_less_than_min,
                                String.valueOf(modifier.getMin())), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                mBottomSheetSubDialog.dismiss();
                if (modifiersListAdapter != null) {
                    modifiersListAdapter.notifyDataSetChanged();
                    if (product.getPoints() > 0) {
                        priceBottomSheetButton.setText(String.format(Locale.US,"%d б.", product.getPoints()));
                    } else {
                        double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
                        priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
                    }
                }
            }
        });

        title.setText(modifier.getTitle());
        // The header is filled with the max, the current count and the max again, and it is filled
        // again after each change below.
        subInfo.setText(String.format(getString(R.string.choose_any_smth),
                String.valueOf(modifier.getMax()),
                String.valueOf(modifier.getChoicesCount()),
                String.valueOf(modifier.getMax())));

        // Gift products pass true, so the adapter can show choices for a points-paid product.
        boolean isGift = product.getPoints() > 0;
        final GroupModifierRecyclerViewAdapter groupModifierRecyclerViewAdapter = new
                GroupModifierRecyclerViewAdapter(modifier, mContext, isGift);
        groupModifierRecyclerViewAdapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                boolean isUsed;
                // A false result from addChoice is treated as the limit being reached, and a
                // snackbar is shown instead of a redraw.
                isUsed = modifier.addChoice(position);
                if (isUsed) {
                    groupModifierRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough),
                            Snackbar.LENGTH_SHORT).show();
                }
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
            }


        });
        // Adapter-driven additions and removals go through this callback; both change the modifier
        // and then refresh the rows and the count text.
        groupModifierRecyclerViewAdapter.setChoiceCallback(new ChoiceCallback() {
            @Override
            public void addChoice(int position) {
                modifier.addChoice(position);
                groupModifierRecyclerViewAdapter.notifyDataSetChanged();
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
            }

            @Override
            public void removeChoice(int position) {
                modifier.removeChoice(position);
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
                groupModifierRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        modifiersChoice.setHasFixedSize(true);
        modifiersChoice.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        modifiersChoice.setAdapter(groupModifierRecyclerViewAdapter);

        mBottomSheetSubDialog.setContentView(sheetView);
        mBottomSheetSubDialog.show();
    }

    /**
     * Main modifiers sheet for a product; its price button adds the product with the chosen
     * modifiers and closes the sheet, or explains which modifiers are still required.
     */
    public void startModifiersDialog(final Category finalCategory, final Product product, final View v, final int pos) {
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_modifiers, null);
        sheetView.setVerticalScrollBarEnabled(false);

        RecyclerView modifiersRecyclerView = (RecyclerView) sheetView.findViewById(R.id.modifiers_recycler_view);
        priceBottomSheetButton = (Button) sheetView.findViewById(R.id.price_button);
        if (product.getPoints() > 0) {
            priceBottomSheetButton.setText(String.format(Locale.US,"%d б.", product.getPoints()));
        } else {
            double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
            priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
        }
        Drawable img_left = mContext.getResources()
                .getDrawable(R.drawable.ic_basket_fill_black_24dp);
        img_left.setColorFilter(mContext.getResources().getColor(R.color.main),
                PorterDuff.Mode.SRC_IN);
        priceBottomSheetButton.setCompoundDrawablesWithIntrinsicBounds(img_left, null, null, null);
        priceBottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textToast = product.isPossibleToAdd();
                Helper.logError("possibleToAdd first: " + textToast);
                // An empty result from isPossibleToAdd means every required modifier is chosen,
                // and only then is the product added and the sheet closed.
                if (TextUtils.isEmpty(textToast)) {
                    addProductToBasket(finalCategory, product, v, pos);
                    mBottomSheetDialog.dismiss();
                } else {
                    Helper.logError("possibleToAdd: " + textToast);
                    // The message is assumed to end in ", ", which is cut: "Size, Milk, " becomes
                    // "Size, Milk" before the required-choices prefix is added.
                    textToast = textToast.substring(0, textToast.length() - 2); //remove last symbols ,(space)
                    Helper.logError("possibleToAdd after: " + textToast);
                    textToast = String.format("%s%s",
                            getString(R.string.modifiers_required_to_choose),
                            textToast);
                    Toast.makeText(getContext(), textToast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Kept in a field so the choice sheets' OK buttons can refresh this list and the price
        // button.
        modifiersListAdapter = new ModifiersListAdapter(product, this, mContext);
        modifiersRecyclerView.setHasFixedSize(true);
        modifiersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        modifiersRecyclerView.setAdapter(modifiersListAdapter);

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    private void getStopList() {
        // A request is sent only when no stop list is cached or the cached one was stored for
        // another shop.
        if (StaticData.getInstance().getStopListPositions()==null
                || !UserData.getShopId(mContext).equals(StaticData.getInstance().getStopListPositions().getVenueId())) {
            queue.add(new StopListRequest(mContext, UserData.getShopId(mContext),
                    new Response.Listener<StopListPositions>() {
                        @Override
                        public void onResponse(StopListPositions stopListPositions) {
                            // A page whose category was not found has no adapter yet; the list
                            // is still cached, and setUpMenu applies it when it makes one.
                            if (stopListPositions!=null && mContext!=null) {
                                // The response is stamped with the current shop id so the check
                                // above can tell next time whether the cache still fits.
                                stopListPositions.setVenueId(UserData.getShopId(mContext));
                                StaticData.getInstance().setStopListPositions(stopListPositions);
                                if (adapter != null) adapter.setStopList(stopListPositions.getProducts());
                            }
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws rows on start as well, since the order may have changed while the page was
        // stopped.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
