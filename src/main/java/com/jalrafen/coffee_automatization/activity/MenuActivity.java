/*
 * Opens the menu as a separate screen, either the full menu or a single page of gifts.
 * isGiftsScreen is read once in onCreate, and the overridden fragment transaction uses it to
 * record which gift was tapped in the intent before ProductFragment opens. The basket button
 * brings back the OrderActivity below this screen.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.ProductFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;

import java.util.List;

/**
 * The menu opened on its own, to add more to the order: the whole menu, or with the "gifts" extra
 * the gift products of "GIFTS_ARG" on one page titled R.string.gifts, where the menu page shows
 * the points balance. Products open in ProductFragment, which reads the gift from "gifts_pos".
 */
public class MenuActivity extends BottomNavigationBarMainActivity {

    /**
     * Fixed for the life of the activity. beginFragmentManagerTransaction relies on it to decide
     * whether to record gifts_pos.
     */
    private boolean isGiftsScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGiftsScreen = getIntent().getBooleanExtra("gifts", false);
        // On recreation the fragment manager restores the existing fragment, so building one here
        // would add a duplicate page.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (isGiftsScreen) {
                setTitle(R.string.gifts);
                fragment = MenuPageFragment.newInstance(giftsCategory());
            } else {
                setTitle(R.string.menuTitle);
                fragment = getMenuFragment();
            }
            // The first page is not put on the back stack, so Back from it leaves the activity.
            beginFragmentManagerTransaction(fragment, false);
        }
    }

    /**
     * The gifts as one category whose title is R.string.gifts.
     */
    private Category giftsCategory() {
        // A missing extra leaves category.items as the new Category has it.
        List<Product> gifts = getIntent().getParcelableArrayListExtra("GIFTS_ARG");
        Info info = new Info();
        info.title = getString(R.string.gifts);
        Category category = new Category();
        category.info = info;
        if (gifts != null) {
            category.items = gifts;
        }
        return category;
    }

    /**
     * Menu mode 0 builds a single page from the loaded menu. Any other value uses the slide pager,
     * as in MainActivity.
     */
    private Fragment getMenuFragment() {
        // context is inherited from the base activity.
        if (AppConfigData.getMenuMode(context) == 0) {
            return MenuPageFragment.newInstance(LoadedData.getMenu(context).getMenu());
        } else {
            return new MenuSlidePagerFragment();
        }
    }

    /**
     * On the gifts screen ProductFragment takes its product from the gifts list at the intent's
     * "gifts_pos", so the position of the tapped gift is put there first.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack) {
        // Any other fragment, or a ProductFragment without arguments, passes straight through
        // unchanged.
        if (isGiftsScreen && fragment instanceof ProductFragment && fragment.getArguments() != null) {
            Product product = fragment.getArguments().getParcelable("PRODUCT_FROM_MENU");
            List<Product> gifts = LoadedData.getGifts(context);
            // Positions refer to the cached gift list from LoadedData, matched by product id, and
            // the first match wins. For example, a tapped gift equal to the third cached gift
            // stores 2. A null product skips the loop, and with no match gifts_pos keeps any
            // earlier value.
            for (int i = 0; product != null && i < gifts.size(); i++) {
                if (gifts.get(i).getId().equals(product.getId())) {
                    getIntent().putExtra("gifts_pos", i);
                    break;
                }
            }
        }
        // The super call always runs, whether or not a position was recorded.
        super.beginFragmentManagerTransaction(fragment, addToBackStack);
    }

    /**
     * Goes back to the order screen below when there is one, instead of opening a second one.
     */
    @Override
    public void OnOrderBasketClick() {
        Intent intent = new Intent(context, OrderActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an OrderActivity already in the task and finishes this
        // menu above it, instead of stacking a new order screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
    }
}
