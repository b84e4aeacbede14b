/*
 * Shows news and promotions as tabbed pages held by the child fragment manager. Unlike the menu
 * pager, the adapter is built once in onCreate and reused for every new view. The tabs are always
 * fixed and fill the full width.
 */
package com.jalrafen.coffee_automatization.fragment;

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

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.NewsPromosFragmentStatePagerAdapter;

public class NewsAndPromosSlidePagerFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Hides the activity's shadow view. If the host has no such view, the exception is
            // caught and only logged.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Child fragment manager, so the pages belong to this fragment and not to the activity.
        adapter = new NewsPromosFragmentStatePagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.test_tablayout);
        BaseAppCompatActivity.coloringTabLayout(getActivity(), tabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tabs take the action bar's elevation. This requires an AppCompatActivity host
            // with a support action bar, and elevation exists only from Lollipop on.
            tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
        }
    }
}
