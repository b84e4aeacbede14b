/*
 * Shows the menu as tabbed, swipeable pages, one per category plus an optional extra page.
 * setUpAdapter takes the categories from the arguments or the cached menu and builds the pager
 * adapter; a click in its category list jumps to the matching page and logs an analytics event.
 * onViewCreated attaches the adapter, picks the tab mode and opens the requested page. The host
 * activity must implement OnOrderBasketClickListener, and onClick passes the basket press to it
 * after logging an event.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.UnifiedMenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuSlidePagerFragment extends Fragment implements View.OnClickListener {
    private String title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    private Context mContext;
    private int position;
    /**
     * Set in onAttach and cleared in onDetach, so onClick works only while the fragment is
     * attached.
     */
    private OnOrderBasketClickListener callback;
    private List<Category> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        try {
            // Hides the activity's shadow view. A host without that view gives null here, and the
            // exception is caught and only logged.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter for each new view: one kept from an earlier view leaves the pages it restores
     * with their menus hidden.
     */
    private void setUpAdapter() {
        // With no cached menu, no adapter is built and categories are not set. The
        // categories.size() call in onViewCreated then throws inside its try block, and the error
        // is only logged.
        if (LoadedData.getMenu(mContext) != null) {
            // When the arguments carry a "title", the categories come from the "categories" list
            // in the same arguments.
            if (getArguments() != null && getArguments().containsKey("title"))
                categories = getArguments().getParcelableArrayList("categories");
            else
                categories = LoadedData.getMenu(mContext).getMenu();

            if ("taxopizza".contains("heycoffee")) {
                adapter = new UnifiedMenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext);
            } else {
                adapter = new MenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext, categories, new CategoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Pages sit one ahead of list positions, so the category at list position
                        // 2 opens pager page 3.
                        viewPager.setCurrentItem(position + 1);
                        String action = "category_click";
                        AnalyticsTracker.sendEvent(mContext, R.string.categoriesScreen, action, categories.get(position).getInfo().getTitle() + "," + position);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.test_tablayout);
        // Applies the app's tab colours before the tabs are linked to the pager.
        BaseAppCompatActivity.coloringTabLayout(mContext, tabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpAdapter();
        try {
            viewPager.setAdapter(adapter);
            if ("taxopizza".contains("heycoffee")) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else if (categories.size() < 4) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setupWithViewPager(viewPager);
            int offset = 0;
            if (adapter instanceof MenuFragmentStatePagerAdapter) {
                MenuFragmentStatePagerAdapter menuAdapter = (MenuFragmentStatePagerAdapter) adapter;
                if (menuAdapter.hasExtraCategoryFragment()) offset++;
            }
            // Position requested through the arguments, shifted by the extra category page
            position = Math.max(0, (getArguments() != null ? getArguments().getInt("position", -1) : -1) + offset);

            // If the position is out of bounds of the menu set it to 0
            if (position >= categories.size() + offset) {
                position = 0;
            }
            viewPager.setCurrentItem(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The tabs get the action bar's elevation so the two look like one bar. This
                // assumes the host is an AppCompatActivity with a support action bar.
                tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Asks the pager to rebuild its pages when the screen returns. A null adapter is
            // skipped when no menu was cached.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnOrderBasketClickListener.
        callback = (OnOrderBasketClickListener) activity;
    }

    @Override
    public void onClick(View view) {
        String action = "order_pressed";
        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, action, "");
        // Fails if called after onDetach, because the callback is then null.
        callback.OnOrderBasketClick();
    }
}
