/*
 * Shows either selectable loyalty payments or read-only future refills in one row layout. The mode
 * is set by which constructor ran: only the payments constructor sets a callback, and a non-null
 * callback chooses payment mode for the count, the view type and the binding. In payment mode, the
 * check box writes setSelected on the AvailablePayment itself. checkPayments then rescans every
 * payment and sends the callback the selected wallet ids. The list for the other mode starts
 * empty.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.AvailablePayment;
import com.jalrafen.coffee_automatization.model.iikocard.FutureRefill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Two uses. With available payments, each row has a check box that marks the payment selected in
 * the same objects the update request later sends, and the callback hears after every change
 * whether any is selected. With future refills the rows are read-only.
 */
public class IikoCardCheckinPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view types use the same holder and layout; the type only chooses which bind overload
     * runs.
     */
    private static final int PAYMENT = 0;
    private static final int REFILL = 1;

    private List<AvailablePayment> payments;
    private List<FutureRefill> refills;
    /**
     * Null in refill mode. Its presence is what switches the whole adapter into payment mode.
     */
    private IikoCardPaymentsCallback callback;
    private LayoutInflater inflater;

    public IikoCardCheckinPaymentAdapter(Context context, List<AvailablePayment> payments, IikoCardPaymentsCallback callback) {
        this.payments = payments;
        this.refills = new ArrayList<>();
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The server may leave the refill list out, which is shown as no rows.
     */
    public IikoCardCheckinPaymentAdapter(List<FutureRefill> refills, Context context) {
        this.payments = new ArrayList<>();
        this.refills = refills == null ? new ArrayList<FutureRefill>() : refills;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reports whether any payment is selected, with the wallet ids of the selected ones.
     */
    public void checkPayments() {
        // A set, so two selected payments with the same wallet id count once. For example,
        // payments A and B both selected with wallet "w" give {"w"} and true.
        Set<String> selected = new HashSet<>();
        for (AvailablePayment payment : payments) {
            if (payment.isSelected()) {
                selected.add(payment.getWalletId());
            }
        }
        // The callback is not checked for null, so this must only run in payment mode, as it does
        // from the check box listener.
        callback.paymentChosen(!selected.isEmpty(), selected);
    }

    @Override public int getItemViewType(final int position) {
        // Gives the same type for every position, so one adapter never mixes payment and refill
        // rows.
        return callback != null ? PAYMENT : REFILL;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // A single holder type serves both modes, whatever the viewType.
        return new PaymentViewHolder(inflater.inflate(R.layout.item_iiko_card_payment, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == PAYMENT) {
            ((PaymentViewHolder) holder).bind(payments.get(position));
        } else {
            ((PaymentViewHolder) holder).bind(refills.get(position));
        }
    }

    @Override public int getItemCount() {
        // Only the list for the current mode is counted; the other one is empty anyway.
        return callback != null ? payments.size() : refills.size();
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox check;
        AppCompatTextView name, limit;

        public PaymentViewHolder(final View view) {
            super(view);
            check = view.findViewById(R.id.iiko_payment_check);
            name = view.findViewById(R.id.iiko_payment_name);
            limit = view.findViewById(R.id.iiko_payment_limit);
        }

        public void bind(final AvailablePayment payment) {
            name.setText(payment.getName());
            // For example a limit of 150 in bonuses gives "150.00 бон.".
            limit.setText(String.format(Locale.US, "%.2f %s", payment.getPaymentLimit(), payment.programTypeStr()));
            // Made visible explicitly because refill binding hides the box on this same layout.
            check.setVisibility(View.VISIBLE);
            // The listener is removed first, so restoring the state of a recycled row reports
            // nothing.
            check.setOnCheckedChangeListener(null);
            check.setChecked(payment.isSelected());
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The selection is written into the payment first, so the rescan in
                    // checkPayments already sees it.
                    payment.setSelected(isChecked);
                    checkPayments();
                }
            });
        }

        public void bind(final FutureRefill refill) {
            name.setText(refill.getName());
            limit.setText(String.format(Locale.US, "%.2f %s", refill.getPaymentLimit(), refill.programTypeStr()));
            // The listener is cleared so that a hidden box keeps no link to a payment bound
            // earlier.
            check.setOnCheckedChangeListener(null);
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Called after every check box change, with the full current selection rather than just the
     * change.
     */
    public interface IikoCardPaymentsCallback {
        void paymentChosen(boolean anySelected, Set<String> payments);
    }
}
