/*
 * Pages the menu by category. The category list is read from LoadedData once in the constructor,
 * and each page is a MenuPageFragment made for its category. FragmentStatePagerAdapter calls
 * getItem only when a page must be created and keeps the saved state of the pages it destroys.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

/**
 * One page per category of the loaded menu, titled with the category.
 */
public class UnifiedMenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> menu;

    public UnifiedMenuFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        menu = LoadedData.getMenu(context).getMenu();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; keeping pages alive is left to the base adapter.
        return MenuPageFragment.newInstance(menu.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the same list as the pages, so a title always matches its page.
        return menu.get(position).getInfo().getTitle();
    }

    @Override
    public int getCount() {
        return menu.size();
    }
}
