/*
 * Shows a loyalty or cashback balance and its history list, taken from a LoyaltyHistoryData passed
 * in the arguments. instance packs the flag and the data into a Bundle, and onCreate reads them
 * back. onViewCreated formats the balance through Helper.rubConverter and binds the history items
 * to a vertical RecyclerView. The same flag is passed to the formatter and to the adapter, so one
 * screen serves both kinds of history.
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
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Unified loyalty and cashback history fragment
 */
public class LoyaltyHistoryFragment extends Fragment {
    private static String TAG = "LoyaltyHistoryFragment";
    private static String IS_CASHBACK = "is_cashback";
    private static String DATA = "data";
    private boolean isCashback;
    private LoyaltyHistoryData data;
    private TextView quantityTextView;
    private RecyclerView recyclerView;
    private List<LoyaltyHistoryItem> items;

    /**
     * Build through this method only. Arguments survive recreation by the framework, and onCreate
     * reads them without a null check.
     */
    public static LoyaltyHistoryFragment instance(boolean isCashback, LoyaltyHistoryData historyData) {
        LoyaltyHistoryFragment fragment = new LoyaltyHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CASHBACK, isCashback);
        args.putParcelable(DATA, historyData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.isCashback = args.getBoolean(IS_CASHBACK);
        // The data must be non-null, because onViewCreated reads its balance and items straight
        // away.
        this.data = args.getParcelable(DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_history, container, false);
        quantityTextView = (TextView) view.findViewById(R.id.ch_textview);
        recyclerView = (RecyclerView) view.findViewById(R.id.ch_recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set user's balance
        String text = Helper.rubConverter(getActivity(), data.getBalance(), isCashback);
        quantityTextView.setText(text);
        // A new adapter is built for each view, taking the items from the data received in the
        // arguments.
        LoyaltyHistoryRecyclerViewAdapter adapter = new LoyaltyHistoryRecyclerViewAdapter(getActivity(), data.getHistoryItems(), isCashback);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
