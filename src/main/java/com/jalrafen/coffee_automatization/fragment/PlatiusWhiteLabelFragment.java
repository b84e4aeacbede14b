/*
 * Fetches a PlatiusStatus with a GET when the view is created and whenever the refresh button is
 * pressed, and hands the parsed status to BarcoderView. Each load first cancels requests tagged
 * with this fragment, so only the newest answer reaches the view. The barcode view's own cancel
 * runs in onDestroyView, and pending requests are cancelled in onDestroy.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.view.BarcoderView;

import java.io.IOException;

/**
 * Loyalty card of module 15: the payment code, shown as an EAN-8 barcode to be scanned at the
 * checkout. The code is asked from the server when the screen opens and on "refresh".
 */
public class PlatiusWhiteLabelFragment extends Fragment {

    private Context mContext;
    private VolleyRequestQueue queue;
    private BarcoderView barcoderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platius_white_label, container, false);
        barcoderView = (BarcoderView) view.findViewById(R.id.platius_barcoder);
        Button refreshButton = (Button) view.findViewById(R.id.platius_refresh);
        BaseAppCompatActivity.coloringButtonText(mContext, refreshButton, false);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatus();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStatus();
    }

    /**
     * The answer is a PlatiusStatus: {"payment_code": ..., "bar_code_info": {"expires_in": ...}}.
     */
    private void loadStatus() {
        // Cancelling by tag first means quick repeated refresh taps leave only the latest request
        // in flight, so an older answer cannot overwrite a newer code.
        queue.cancelAll(this);
        // The barcode view is set off while the new code loads.
        barcoderView.setOn(false);
        PrettyBaseRequest<PlatiusStatus> request = new PrettyBaseRequest<PlatiusStatus>(mContext, Request.Method.GET,
                Constants.PLATIUS_STATUS_URL,
                new Response.Listener<PlatiusStatus>() {
                    @Override
                    public void onResponse(PlatiusStatus response) {
                        barcoderView.setBarCode(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the barcode view is disabled and the snackbar offers no retry
                        // action, so the user has to press refresh to try again.
                        barcoderView.setEnabled(false);
                        Snackbar.make(barcoderView, getString(R.string.internetFailed), Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Response<PlatiusStatus> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Runs on a Volley worker thread; a body LoganSquare cannot read becomes a
                    // ParseError and goes to the error listener. The null cache entry keeps Volley
                    // from caching the code, so each load asks the server.
                    return Response.success(LoganSquare.parse(new String(response.data), PlatiusStatus.class), null);
                } catch (IOException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onDestroyView() {
        // BarcoderView's cancel is called while the view still exists; the fragment itself can
        // outlive its view.
        barcoderView.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling everything tagged with this fragment means Volley delivers none of those
        // answers after this point.
        queue.cancelAll(this);
        super.onDestroy();
    }
}
