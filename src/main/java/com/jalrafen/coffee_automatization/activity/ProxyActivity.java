/*
 * Lists the stored companies filtered by the tags chosen in ProxyTagDialog, which calls applyTags
 * back when they change. shownCompanies is both the adapter's data and the list that a click
 * position indexes, so filtering and selection always agree. Picking a row stores the namespace
 * and title and turns the first-run flag back on, then restarts SplashActivity and closes this
 * screen.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.ProxyTagDialog;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Company choice: the companies ProxyRequest stored, filtered by the tags chosen in
 * ProxyTagDialog. The picked namespace is selected (the Namespace header of every request), its
 * title goes to the drawer header, and SplashActivity starts again to load that company.
 */
public class ProxyActivity extends BaseAppCompatActivity implements ProxyTagDialog.ProxyTagDialogListener {

    private Context mContext;
    private ListView listView;
    /**
     * Final and shared with the adapter. applyTags clears and refills it rather than replacing it.
     */
    private final List<Proxy> shownCompanies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.changeCompany);

        // Reuses the generic button of the shared list layout as the tag-filter button.
        Button tagsButton = (Button) findViewById(R.id.list_button);
        tagsButton.setText(R.string.tags);
        tagsButton.setVisibility(View.VISIBLE);
        coloringButtonText(mContext, tagsButton, false);
        tagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyTagDialog.newInstance().show(getSupportFragmentManager(), "proxy-tag-dialog-tag");
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        // The empty view appears when no stored companies exist or the tag filter excludes all of
        // them.
        listView.setEmptyView(findViewById(R.id.list_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, not the full company list.
                Proxy proxy = shownCompanies.get(position);
                ProxyData.setSelectedCompany(mContext, proxy.getNamespace());
                UserData.setProxyOrCityChoiceTitle(mContext, titleOf(proxy));
                // The first venue of the new company becomes the shop, as on a first start.
                UserData.setFirstRunLoadingFlag(mContext, true);
                // CLEAR_TOP removes activities above an existing SplashActivity, so the new
                // company loads from a fresh start.
                Intent splash = new Intent(mContext, SplashActivity.class);
                splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splash);
                finish();
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        applyTags();
    }

    /**
     * Shows the companies that carry every selected tag; with no tags selected, all of them.
     */
    @Override
    public void applyTags() {
        // A company is kept only if its tags contain every selected tag. For example, selected {a,
        // b} keeps tags {a, b, c} but drops {a}. Both a null set and an empty set keep every
        // company, because containsAll of an empty set is true.
        Set<String> tags = ProxyData.getSelectedTagsSet(mContext);
        List<Proxy> companies = ProxyData.getProxyList(mContext);
        shownCompanies.clear();
        if (companies != null) {
            for (Proxy proxy : companies) {
                if (tags == null || proxy.getTags().containsAll(tags)) {
                    shownCompanies.add(proxy);
                }
            }
        }
        // A new adapter is set on every call, so the list redraws from the refilled
        // shownCompanies.
        listView.setAdapter(new CompaniesAdapter(mContext, shownCompanies));
    }

    /**
     * A company with an empty or null title is shown and stored by its namespace.
     */
    private static String titleOf(Proxy proxy) {
        return TextUtils.isEmpty(proxy.getTitle()) ? proxy.getNamespace() : proxy.getTitle();
    }

    /**
     * The resource id 0 passed to super is never used, because getView inflates item_list_row
     * itself.
     */
    private static class CompaniesAdapter extends ArrayAdapter<Proxy> {

        CompaniesAdapter(Context context, List<Proxy> companies) {
            super(context, 0, companies);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again each time, including
            // visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_row, parent, false);
            }
            Proxy proxy = getItem(position);
            ImageView pic = (ImageView) convertView.findViewById(R.id.row_pic);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(titleOf(proxy));
            // Companies have no subtitle, so the row's second line is hidden.
            convertView.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(proxy.getPic())) {
                pic.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(proxy.getPic()).fitCenter().into(pic);
            } else {
                pic.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
