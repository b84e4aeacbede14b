/*
 * POSTs a gift order for one item. The constructor stores the item, recipient and card, and
 * getParams builds the form body when Volley sends. Besides the recipient fields, it sends the
 * item as a one-element "items" JSON list from OrderHelper and a "payment" JSON object built from
 * the card. parseNetworkResponse maps the reply to GiftResponse with LoganSquare. A body that does
 * not fit becomes a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buys a present for a friend with a bound card. The server answers with the text of the SMS
 * that tells the friend about it.
 */
public class SendGiftPostRequest extends PrettyBaseRequest<GiftResponse> {

    /**
     * The single item sent; wrapped into a list in getParams.
     */
    private CurrentOrderItem item;
    private String recipientName;
    private String recipientPhone;
    /**
     * Read only in getParams, where its binding id and client id go into the payment.
     */
    private Card card;

    public SendGiftPostRequest(Context context, CurrentOrderItem item, String recipientName, String recipientPhone,
                               Card card, Response.Listener<GiftResponse> responseListener,
                               Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.SEND_GIFT_URL, responseListener, errorListener);
        this.item = item;
        this.recipientName = recipientName;
        this.recipientPhone = recipientPhone;
        this.card = card;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The inherited client id constant, also the fallback client id of the payment.
        params.put("client_id", CLIENT_ID_VALUE);
        params.put("recipient_name", recipientName);
        params.put("recipient_phone", recipientPhone);
        try {
            List<CurrentOrderItem> items = new ArrayList<>();
            items.add(item);
            // itemsToJson takes a list, so the single item is wrapped in one; its false flag is
            // passed as it stands.
            params.put("items", OrderHelper.itemsToJson(items, false).toString());

            // Paid by card (type 1) with the card's binding, as an order is. The placeholder card
            // has an empty binding and the user's own client id.
            Payment payment = new Payment();
            payment.setTypeID(1);
            payment.setBindingID(card.getBindingId());
            payment.setClientID(TextUtils.isEmpty(card.getClientId()) ? CLIENT_ID_VALUE : card.getClientId());
            payment.setReturnURL("url");
            // LoganSquare.serialize turns the Payment into JSON text, sent as a single form value.
            params.put("payment", LoganSquare.serialize(payment));
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError(e.getMessage());
        }
        return params;
    }

    @Override
    protected Response<GiftResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The listener gets the parsed GiftResponse object, not the raw JSON.
            return Response.success(LoganSquare.parse(new String(response.data), GiftResponse.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
