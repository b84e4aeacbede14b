/*
 * Builds a vertical RecyclerView of categories from a parcelable list kept in the fragment
 * arguments, and forwards taps to a listener held in a plain field. Only the arguments survive a
 * system recreation, so after a restore the categories come back but the listener does not, and
 * taps are then dropped.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The leading "categories" page of the menu pager: the list of the pager's categories. A tap is
 * handed to the listener with the position in that same list.
 */
public class CategoriesPageFragment extends Fragment {

    private static final String CATEGORIES_KEY = "CATEGORIES_KEY";

    /**
     * Not parcelable, so it is kept in a field and not in the arguments.
     */
    private CategoryAdapter.OnItemClickListener onItemClickListener;
    private List<Category> categories;

    public static CategoriesPageFragment newInstance(List<Category> menu, CategoryAdapter.OnItemClickListener listener) {
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList takes only that type; the
        // caller's list itself is not stored.
        bundle.putParcelableArrayList(CATEGORIES_KEY, new ArrayList<>(menu));
        CategoriesPageFragment fragment = new CategoriesPageFragment();
        fragment.setArguments(bundle);
        fragment.onItemClickListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments rather than kept from newInstance, so the list is still there
        // after the fragment is recreated.
        categories = getArguments().getParcelableArrayList(CATEGORIES_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_page, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.categories_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The position passed on is the adapter position, which indexes the same categories list
        // that was given to newInstance.
        recyclerView.setAdapter(new CategoryAdapter(getActivity(), categories, new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The page is rebuilt by the pager after a restore without its listener.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        }));
        return view;
    }
}
