/*
 * Shows one promo from three strings that newInstance puts into the arguments. onCreateView reads
 * them back, so the content survives recreation of the fragment. The picture is loaded with Glide
 * only when a URL was given.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Promo;

/**
 * One promo: picture, title and description. Promo is not parcelable, so its fields travel in
 * the arguments.
 */
public class PromoFragment extends Fragment {

    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String DESCRIPTION_KEY = "DESCRIPTION_KEY";
    private static final String PIC_KEY = "PIC_KEY";

    public static PromoFragment newInstance(Promo promo) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, promo.getTitle());
        bundle.putString(DESCRIPTION_KEY, promo.getDescription());
        bundle.putString(PIC_KEY, promo.getPic());
        PromoFragment fragment = new PromoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.fragment_single_item, container, false);
        ImageView pic = (ImageView) view.findViewById(R.id.single_item_pic);
        TextView title = (TextView) view.findViewById(R.id.single_item_title);
        TextView text = (TextView) view.findViewById(R.id.single_item_text);
        title.setText(arguments.getString(TITLE_KEY));
        text.setText(arguments.getString(DESCRIPTION_KEY));
        String picUrl = arguments.getString(PIC_KEY);
        // Made visible only when there is a URL; otherwise the image keeps the visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(picUrl)) {
            pic.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops when
            // the fragment goes away.
            Glide.with(this).load(picUrl).fitCenter().into(pic);
        }
        BaseAppCompatActivity.coloringText(getActivity(), title);
        BaseAppCompatActivity.coloringAdditionalText(getActivity(), text);
        return view;
    }
}
