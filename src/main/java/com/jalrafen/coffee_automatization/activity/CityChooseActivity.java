/*
 * onCreate sets up the list and calls loadCities, which fetches the cities, fills two parallel
 * lists and shows the titles. A failure opens a dialog offering a retry, which calls loadCities
 * again, or exit. A tap saves the city's id and title and restarts SplashActivity. Requests are
 * tagged with the activity and cancelled in onDestroy, so no callback arrives after the screen is
 * gone.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * City choice, opened by SplashActivity when the app config says the company has cities and none
 * is saved. The cities come from the server; the chosen id is saved (it is the City-Id header of
 * every request), its title goes to the drawer header, and SplashActivity starts again to go on
 * with the company list or registration.
 */
public class CityChooseActivity extends BaseAppCompatActivity {

    private Context mContext;
    private VolleyRequestQueue queue;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * cityIds and cityTitles are parallel: index i in both is one city. The adapter shows
     * cityTitles, so a click position indexes both lists.
     */
    private final List<String> cityIds = new ArrayList<>();
    private final List<String> cityTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.choose_city_title);

        progressBar = (ProgressBar) findViewById(R.id.list_progress);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppConfigData.setSavedCity(mContext, cityIds.get(position));
                UserData.setProxyOrCityChoiceTitle(mContext, cityTitles.get(position));
                Intent splash = new Intent(mContext, SplashActivity.class);
                // CLEAR_TOP removes any activities above an existing SplashActivity in the task on
                // the way back to it.
                splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splash);
                finish();
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        loadCities();
    }

    /**
     * The answer is {"cities": [{"id": ..., "title": ...}, ...]}.
     */
    private void loadCities() {
        progressBar.setVisibility(View.VISIBLE);
        PrettyBaseRequest<JSONObject> request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET,
                Constants.CITIES_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        // Clearing first means a retry after an error never duplicates rows.
                        cityIds.clear();
                        cityTitles.clear();
                        JSONArray cities = response.optJSONArray("cities");
                        // A missing "cities" array gives an empty list with no error dialog.
                        for (int i = 0; cities != null && i < cities.length(); i++) {
                            JSONObject city = cities.optJSONObject(i);
                            // A missing id or title becomes an empty string through optString.
                            cityIds.add(city.optString("id"));
                            cityTitles.add(city.optString("title"));
                        }
                        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, cityTitles));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        errorMessage(Helper.getVolleyErrorMessage(getApplicationContext(), error));
                    }
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the platform's default charset, and the null cache
                    // entry means Volley stores nothing.
                    return Response.success(new JSONObject(new String(response.data)), null);
                } catch (JSONException e) {
                    // A malformed body is delivered to the error listener, so it leads to the same
                    // retry dialog.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // The tag lets onDestroy cancel this request.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * The same choice as the splash error: try again or leave the app.
     */
    private void errorMessage(String message) {
        // The response may arrive after the screen has begun closing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // A non-cancelable dialog forces a choice between retrying and exiting.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadCities();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This finishes only this activity.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelled requests deliver no callbacks, so the listeners never touch views of a
        // destroyed screen.
        queue.cancelAll(this);
        super.onDestroy();
    }
}
