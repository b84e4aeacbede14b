/*
 * Builds the rows of the payment choice dialog as an ArrayAdapter of PaymentOrderItem. getView
 * reuses rows through a ViewHolder kept in the view tag, sets the icon and title by item type, and
 * marks the current payment through isCurrent. The stored payment code is fixed at construction,
 * so a new choice needs a new adapter.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;

import java.util.List;

/**
 * Rows of the payment choice dialog: an icon, the payment name and a mark on the payment saved
 * now. Item types are the dialog's own ids: 0 saved card, 1 cash, 2 new card, 3 link PayPal, 4
 * linked PayPal, 5 card to the courier.
 */
public class ChoosePaymentAdapter extends ArrayAdapter<PaymentOrderItem> {

    /**
     * The stored payment code: -1 none, 0 cash, 1 card, 4 PayPal, 5 card to the courier.
     */
    private int currentPayment;

    public ChoosePaymentAdapter(Context context, List<PaymentOrderItem> items, int currentPayment) {
        // The resource id is 0 because getView inflates its own layout.
        super(context, 0, items);
        this.currentPayment = currentPayment;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated; recycled ones reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_choose_payment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentOrderItem item = getItem(position);
        switch (item.getType()) {
            case 0:
                holder.icon.setImageResource(R.drawable.ic_credit_card_black_24dp);
                // Saved card rows are titled from the card's type and the last four digits of its
                // PAN.
                holder.title.setText(cardTitle(item.getCard()));
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.ic_cash_black_24dp);
                holder.title.setText(getContext().getString(R.string.cash_type));
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_credit_card_black_24dp);
                holder.title.setText(getContext().getString(R.string.payment_add_card));
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.paypal);
                holder.title.setText(getContext().getString(R.string.payment_link_paypal));
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.paypal);
                holder.title.setText(getContext().getString(R.string.paypal));
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.ic_run_black_24dp);
                holder.title.setText(getContext().getString(R.string.cash_courier_type));
                break;
        }
        BaseAppCompatActivity.coloringText(getContext(), holder.title);
        BaseAppCompatActivity.coloringRadioButton(getContext(), holder.check);

        // Adding a card or linking PayPal is an action, not a payment, so those rows get no mark.
        boolean choosable = item.getType() != 2 && item.getType() != 3;
        holder.check.setVisibility(choosable ? View.VISIBLE : View.INVISIBLE);
        // The mark is set on every bind so a recycled row does not keep an old check.
        holder.check.setChecked(isCurrent(item));
        return convertView;
    }

    /**
     * The stored code and the dialog's type differ for cash and cards: stored 0 is type 1, stored 1
     * is the type 0 row whose card is the last chosen one.
     */
    private boolean isCurrent(PaymentOrderItem item) {
        switch (item.getType()) {
            case 0:
                // When the stored code is 1 and several cards are listed, only the card whose PAN
                // equals the last chosen one is marked.
                return currentPayment == 1
                        && item.getCard().getPan().equals(PaymentTypesData.getLastCard(getContext()));
            case 1:
                return currentPayment == 0;
            case 4:
                return currentPayment == 4;
            case 5:
                return currentPayment == 5;
            default:
                return false;
        }
    }

    /**
     * For example a VISA card with PAN "411111******1234" gives "VISA ...1234".
     */
    private String cardTitle(Card card) {
        String pan = card.getPan();
        // A PAN of four characters or fewer is shown whole.
        String last4 = pan.length() > 4 ? pan.substring(pan.length() - 4) : pan;
        return card.getCardType() + " ..." + last4;
    }

    /**
     * Caches the three row views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        AppCompatRadioButton check;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.payment_item_icon);
            title = (TextView) view.findViewById(R.id.payment_item_title);
            check = (AppCompatRadioButton) view.findViewById(R.id.payment_item_check);
        }
    }
}
