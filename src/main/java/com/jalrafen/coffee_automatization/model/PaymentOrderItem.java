/*
 * Pairs a payment row's type code with an optional Card and the click listener that acts on the
 * row. All three are fixed at construction and only read afterwards. It is a plain holder that is
 * neither mapped to JSON nor parcelled.
 */
package com.jalrafen.coffee_automatization.model;

import android.view.View;

import com.jalrafen.alfabankpayment.model.Card;

/**
 * One row of the payment choice dialog. type: 0 saved card, 1 cash, 2 add a new card, 3 link
 * PayPal, 4 linked PayPal, 5 to the courier. The card is set only for type 0.
 */
public class PaymentOrderItem {

    private int type;

    private Card card;

    /**
     * Supplied by whoever builds the row; the row object itself holds no behaviour.
     */
    private View.OnClickListener onClickListener;

    public PaymentOrderItem(int type, Card card, View.OnClickListener onClickListener) {
        this.type = type;
        this.card = card;
        this.onClickListener = onClickListener;
    }

    public int getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
