/*
 * Supplies the menu pager: one MenuPageFragment per category, preceded by a CategoriesPageFragment
 * when the app configuration enables it. Every position method checks that setting again and
 * shifts the category index by one when the extra page is present. setPrimaryItem remembers the
 * currently shown fragment if it implements Update, and notifyDataSetChanged calls its update
 * after the pager refresh.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.fragment.CategoriesPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

  private List<Category> menu;
  private Context mContext;
  private CategoryAdapter.OnItemClickListener mExtraCategoriesOnItemClickListener;
  private Update callback;

  public MenuFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Category> menu,
      CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener) {
    super(fm);
    mContext = context;
    this.menu = menu;
    mExtraCategoriesOnItemClickListener = extraCategoriesOnItemClickListener;
  }

  public boolean hasExtraCategoryFragment() {
    // Read from the config on every call, so a changed setting changes the page count and the
    // indexing at once.
    return AppConfigData.getShowCategoryFragment(mContext);
  }

  @Override public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
    super.setPrimaryItem(container, position, object);
    if (object instanceof Update) {
      callback = (Update) object;
    }
  }

  @Override public int getCount() {
    return menu.size() + (hasExtraCategoryFragment() ? 1 : 0);
  }

  @Override
  public Fragment getItem(int position) {
    if (hasExtraCategoryFragment() && position == 0) {
      return CategoriesPageFragment.newInstance(menu, mExtraCategoriesOnItemClickListener);
    } else {
      // With the extra page, position 3 maps to menu.get(2); without it, position 3 maps to
      // menu.get(3).
      return MenuPageFragment.newInstance(menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)));
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return hasExtraCategoryFragment() && position == 0 ? mContext.getString(R.string.categories) : menu.get(
        position - (hasExtraCategoryFragment() ? 1 : 0)).getInfo().getTitle();
  }

  @Override public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // Only the last primary page is told to update. Before any page has become primary, callback
    // is null and nothing is called.
    if (callback != null) callback.update();
  }

  public interface Update {
   void update();
  }
}
