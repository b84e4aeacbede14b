// Stand-in for the bank's card-binding library (billing, not to be had here). It answers unpaid: a binding is
// declined unless a test's own call to setBindingApproved(true) says otherwise; the saved-card list starts empty.
package com.jalrafen.alfabankpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.model.Card;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaymentManager {
    public interface AlfaBankListener {
        void onBindSuccess(Card card);

        void onBindError(String text);

        void onBindNetworkError(VolleyError volleyError);

        void onUnbindSuccess(Card card);

        void onUnbindError(String text);

        void onUnbindNetworkError(VolleyError volleyError);
    }

    private static final String PREFERENCES = "alfabank_cards";
    private static boolean bindingApproved;

    private final Activity activity;
    private AlfaBankListener listener;

    private PaymentManager(Activity activity) {
        this.activity = activity;
    }

    public static PaymentManager getInstanсe(String registerUrl, String statusUrl, String reverseUrl, String unbindUrl,
                                              String userAgentHeaderName, Activity activity, String namespace) {
        return new PaymentManager(activity);
    }

    /** For tests only: whether the bank approves the next bindings. */
    public static void setBindingApproved(boolean approved) {
        bindingApproved = approved;
    }

    public void setAlfaBankListener(AlfaBankListener listener) {
        this.listener = listener;
    }

    public void bindCard(String clientId) {
        if (!bindingApproved) {
            listener.onBindError("Card binding declined");
            return;
        }
        Card card = new Card("4111 11** **** " + (1000 + getCards(activity).size()), "VISA",
                UUID.randomUUID().toString(), clientId);
        List<Card> cards = getCards(activity);
        cards.add(card);
        saveCards(activity, cards);
        listener.onBindSuccess(card);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static List<Card> getCards(Context context) {
        List<Card> cards = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences(context).getString("cards", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.getJSONObject(i);
                cards.add(new Card(card.getString("pan"), card.getString("type"), card.getString("binding_id"),
                        card.getString("client_id")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return cards;
    }

    private static void saveCards(Context context, List<Card> cards) {
        JSONArray array = new JSONArray();
        try {
            for (Card card : cards) {
                array.put(new JSONObject().put("pan", card.getPan()).put("type", card.getCardType())
                        .put("binding_id", card.getBindingId()).put("client_id", card.getClientId()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences(context).edit().putString("cards", array.toString()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
