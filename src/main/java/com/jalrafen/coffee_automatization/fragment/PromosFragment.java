/*
 * Reads the stored promo list once in onCreate and shows it in a ListView through an ArrayAdapter.
 * A tap builds a PromoFragment for the tapped promo and hands it to the host's
 * beginFragmentManagerTransaction. The list is not read again while the fragment lives, so promos
 * saved later appear only in a new instance.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.model.Promo;

import java.util.List;

/**
 * The client's promos that PromoRequest stored. A tap opens the promo through the host activity
 * when it is a MaterialFragmentActivityCallback.
 */
public class PromosFragment extends Fragment {

    private Context mContext;
    private List<Promo> promos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Loaded here rather than in onCreateView, so the list and the positions the click
        // listener relies on stay the same when the view is recreated.
        promos = PromoData.getPromos(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView emptyTextView = (TextView) view.findViewById(R.id.list_empty);
        emptyTextView.setText(R.string.promos_list_empty);
        listView.setEmptyView(emptyTextView);
        listView.setAdapter(new PromosListAdapter(mContext, promos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // promos.get(position) is valid because the adapter shows this same list in the
                // same order.
                if (getActivity() instanceof MaterialFragmentActivityCallback) {
                    ((MaterialFragmentActivityCallback) getActivity())
                            .beginFragmentManagerTransaction(PromoFragment.newInstance(promos.get(position)), true, true);
                }
            }
        });
        return view;
    }

    /**
     * Rows: picture, title and description.
     */
    private static class PromosListAdapter extends ArrayAdapter<Promo> {

        PromosListAdapter(Context context, List<Promo> promos) {
            super(context, 0, promos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_row, parent, false);
            }
            Promo promo = getItem(position);
            ImageView pic = (ImageView) convertView.findViewById(R.id.row_pic);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(promo.getTitle());
            ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(promo.getDescription());
            // Visibility is set both ways because rows are recycled: a row that earlier showed a
            // picture would otherwise keep it for a promo without one.
            if (!TextUtils.isEmpty(promo.getPic())) {
                pic.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(promo.getPic()).fitCenter().into(pic);
            } else {
                pic.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
