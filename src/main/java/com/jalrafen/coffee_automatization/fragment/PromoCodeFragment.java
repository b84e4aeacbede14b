/*
 * Reads the code typed into a CoderView and, when it is not blank, POSTs it with the client id as
 * form parameters. While the request is out the activate button stays disabled. The success
 * listener and the error listener both enable it again and write into the result text, coloured
 * normally on success and as an error otherwise. Requests are tagged with the fragment and
 * cancelled in onDestroy.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.view.CoderView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Promo code entry: the code is sent to the server and its answer is shown under the field.
 */
public class PromoCodeFragment extends Fragment {

    private Context mContext;
    private VolleyRequestQueue queue;
    private CoderView coderView;
    private TextView resultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);
        coderView = (CoderView) view.findViewById(R.id.promo_code_coder);
        resultTextView = (TextView) view.findViewById(R.id.promo_code_result);
        coderView.tvBtnHint.setText(R.string.promo_code_hint);
        coderView.activateButton.setText(R.string.promo_code_activate);
        BaseAppCompatActivity.coloringAdditionalText(mContext, coderView.tvBtnHint);
        BaseAppCompatActivity.coloringButtonText(mContext, coderView.activateButton, false);
        coderView.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of only spaces counts as empty and sends nothing.
                String code = coderView.getmInputeCode().getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    sendCode(code);
                }
            }
        });
        return view;
    }

    /**
     * The answer is {"success": bool, "description": text}; the description is shown either way.
     */
    private void sendCode(final String code) {
        // Disabled until an answer or an error arrives, so one tap sends one request.
        coderView.activateButton.setEnabled(false);
        PrettyBaseRequest<JSONObject> request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.POST,
                Constants.PROMO_CODE_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        coderView.activateButton.setEnabled(true);
                        // optBoolean gives false and optString an empty string when a key is
                        // missing, so an answer without these keys is treated as a failure with
                        // the default text.
                        boolean success = response.optBoolean("success");
                        String description = response.optString("description");
                        // Example: {"success": true} has no description, so the
                        // promo_code_activated text is shown; {"success": false, "description":
                        // "Expired"} shows Expired in the error colour.
                        if (TextUtils.isEmpty(description)) {
                            description = getString(success ? R.string.promo_code_activated : R.string.promo_code_wrong);
                        }
                        resultTextView.setText(description);
                        if (success) {
                            // Only a successful activation clears the field; a rejected code stays
                            // in it so it can be corrected.
                            coderView.getmInputeCode().setText("");
                            BaseAppCompatActivity.coloringText(mContext, resultTextView);
                        } else {
                            BaseAppCompatActivity.coloringTextError(mContext, resultTextView);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        coderView.activateButton.setEnabled(true);
                        resultTextView.setText(R.string.internetFailed);
                        BaseAppCompatActivity.coloringTextError(mContext, resultTextView);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as POST form fields; code is the trimmed value captured when the button was
                // clicked.
                params.put("client_id", UserData.getClientID(context));
                params.put("code", code);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A body that is not JSON becomes a ParseError, so the error listener shows
                    // the connection failure text for it too.
                    return Response.success(new JSONObject(new String(response.data)), null);
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onDestroy() {
        queue.cancelAll(this);
        super.onDestroy();
    }
}
