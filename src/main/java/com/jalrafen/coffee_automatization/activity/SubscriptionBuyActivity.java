/*
 * Shows the subscription offer stored as module 0, along with the cups and days left from
 * PromoData, and sells it with a bound bank card. A tap on the buy button asks chosenCard for a
 * card. If there is none, binding starts through the PaymentManager, and the purchase resumes in
 * onBindSuccess. buy posts the client and binding ids and keeps the button disabled until an
 * answer arrives. After a successful answer it queues AbonementInfoRequest, so leave runs only
 * once that request returns or fails. The buy request is tagged with the activity so onDestroy can
 * cancel it.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AbonementInfoRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buying the subscription (module 0): the offer of the module's "info" (title, description,
 * price), what is left of the current one, and a buy button that pays with the bound bank card,
 * binding one first when there is none. After a purchase the subscription info is loaded again
 * before the screen closes.
 */
public class SubscriptionBuyActivity extends BaseAppCompatActivity implements PaymentManager.AlfaBankListener {

    /**
     * The activity itself, kept so the anonymous listeners and request callbacks can reach it.
     */
    private Context mContext;
    /**
     * Shared queue from getInstance; the buy request and the info refresh both go through it.
     */
    private VolleyRequestQueue queue;
    /**
     * Card binding client. Its results reach this activity through the AlfaBankListener methods,
     * which works only after setAlfaBankListener has run.
     */
    private PaymentManager manager;
    /**
     * buyButton and progressBar always change together. The button is disabled and the spinner
     * shown while a purchase is pending, and both are restored on any answer.
     */
    private AppCompatButton buyButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_buy);
        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected as a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.subscription);

        TextView titleTextView = (TextView) findViewById(R.id.subscription_buy_title);
        TextView descriptionTextView = (TextView) findViewById(R.id.subscription_buy_description);
        TextView priceTextView = (TextView) findViewById(R.id.subscription_buy_price);
        TextView stateTextView = (TextView) findViewById(R.id.subscription_buy_state);
        progressBar = (ProgressBar) findViewById(R.id.subscription_buy_progress);
        buyButton = (AppCompatButton) findViewById(R.id.subscription_buy_button);

        // offer() never returns null, so missing keys show as empty text, and a missing or
        // non-numeric price shows as 0 through the optDouble default.
        JSONObject offer = offer();
        titleTextView.setText(offer.optString("title"));
        descriptionTextView.setText(offer.optString("description"));
        priceTextView.setText(Helper.getFormattedPrice(offer.optDouble("price", 0), mContext));
        // Cups come first and days second, matching the order of the subscription_state format
        // arguments.
        stateTextView.setText(getString(R.string.subscription_state,
                PromoData.getCupsNumber(mContext), PromoData.getDaysNumber(mContext)));
        coloringText(mContext, titleTextView);
        coloringAdditionalText(mContext, descriptionTextView);
        coloringTextToBase(mContext, priceTextView);

        // The manager must exist before any tap or activity result, because both the click handler
        // and onActivityResult use it.
        manager = PaymentManager.getInstanсe(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", this,
                PrettyBaseRequest.NAMESPACE_AGENT);
        // Registering here is what lets a finished binding go on to the purchase in onBindSuccess.
        manager.setAlfaBankListener(this);

        coloringButtonBackground(mContext, buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is looked up on every tap, so a card bound since the screen opened is
                // used.
                Card card = chosenCard();
                if (card == null) {
                    // With no card nothing is bought here; the purchase continues from
                    // onBindSuccess once binding succeeds.
                    manager.bindCard(UserData.getClientID(mContext));
                } else {
                    buy(card);
                }
            }
        });
    }

    /**
     * The "info" object of the stored module 0, or an empty offer.
     */
    private JSONObject offer() {
        // The stored module is turned into its string form and parsed again as JSON.
        Object module = ModulesData.getModule(mContext, 0);
        if (module != null) {
            try {
                // optJSONObject gives null when "info" is missing or is not an object, and that
                // falls through to the empty offer.
                JSONObject info = new JSONObject(module.toString()).optJSONObject("info");
                if (info != null) {
                    return info;
                }
            } catch (JSONException e) {
                // A malformed module is only logged, and the empty offer is shown.
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * The card last chosen for payment, else the newest bound one, else null.
     */
    private Card chosenCard() {
        List<Card> cards = PaymentManager.getCards(mContext);
        String lastCard = PaymentTypesData.getLastCard(mContext);
        for (Card card : cards) {
            // Cards are matched by PAN against the stored last card. For example, with cards [A,
            // B] and a stored PAN equal to A's, A is returned.
            if (card.getPan().equals(lastCard)) {
                return card;
            }
        }
        // When nothing matches, the last list element is used; an empty list gives null, which
        // makes the click handler start binding.
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    /**
     * The answer is {"success": bool, "description": text}.
     */
    private void buy(final Card card) {
        // Disabling the button stops a second tap from sending a second purchase while this one is
        // pending.
        buyButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        PrettyBaseRequest<JSONObject> request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.POST,
                Constants.SUBSCRIPTION_BUY_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Reset on every answer, successful or not, so the user can try again.
                        progressBar.setVisibility(View.GONE);
                        buyButton.setEnabled(true);
                        String description = response.optString("description");
                        // optBoolean defaults to false, so an answer without "success" counts as a
                        // failure.
                        if (response.optBoolean("success")) {
                            // A non-empty server description is preferred over the generic success
                            // text.
                            Helper.toast(mContext, TextUtils.isEmpty(description) ? getString(R.string.subscription_bought) : description);
                            // Left once the new cups and days are stored, so the screen below shows them.
                            queue.add(new AbonementInfoRequest(mContext) {
                                @Override
                                protected void deliverResponse(JSONObject info) {
                                    // super runs first so the info request does its own handling
                                    // before the screen closes.
                                    super.deliverResponse(info);
                                    leave();
                                }

                                @Override
                                public void deliverError(VolleyError error) {
                                    super.deliverError(error);
                                    // A failed refresh also leaves, so a successful purchase never
                                    // keeps the user on this screen.
                                    leave();
                                }
                            });
                        } else {
                            // On failure the screen stays open with the button enabled again for a
                            // retry.
                            Helper.toast(mContext, TextUtils.isEmpty(description) ? getString(R.string.error_occur_later) : description);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        buyButton.setEnabled(true);
                        // Any Volley error lands here, including a body that fails JSON parsing
                        // below.
                        Helper.toast(mContext, getString(R.string.internetFailed));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", UserData.getClientID(context));
                // Binding id of the card picked at tap time, or the one just bound.
                params.put("binding_id", card.getBindingId());
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the platform default charset, and the cache entry
                    // is null, so the answer is not cached.
                    return Response.success(new JSONObject(new String(response.data)), null);
                } catch (JSONException e) {
                    // Invalid JSON becomes a ParseError, which goes to the error listener and
                    // shows the internet failure toast.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // The tag is what queue.cancelAll(this) in onDestroy matches on.
        request.setTag(this);
        queue.add(request);
    }

    private void leave() {
        // The check keeps finish and the exit animation from running again once the activity is
        // already finishing, for example after the user has backed out.
        if (!isFinishing()) {
            finish();
            // Same slide-out animation as onBackPressed.
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    @Override
    public void onBindSuccess(Card card) {
        // Stored as the last card so the next chosenCard call picks this card.
        PaymentTypesData.setLastCard(mContext, card.getPan());
        Helper.toast(mContext, getString(R.string.card_bind_success));
        // The purchase proceeds at once with the new card, without a second tap.
        buy(card);
    }

    @Override
    public void onBindError(String text) {
        // Binding failure only shows a toast; the server text is not shown, and the button stays
        // usable.
        Helper.toast(mContext, getString(R.string.card_bind_error));
    }

    @Override
    public void onBindNetworkError(VolleyError volleyError) {
        Helper.toast(mContext, getString(R.string.internet_card_error));
    }

    /**
     * Required by the listener interface; this screen never starts unbinding, so these callbacks
     * are empty.
     */
    @Override
    public void onUnbindSuccess(Card card) {
    }

    @Override
    public void onUnbindError(String text) {
    }

    @Override
    public void onUnbindNetworkError(VolleyError volleyError) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the manager so it can finish a binding it started and answer
        // through the listener.
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pending tagged requests are cancelled before super, so their listeners do not touch a
        // destroyed screen.
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation matches the one in leave.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
