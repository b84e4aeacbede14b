/*
 * Shows a check-in response for an order and lets the user send chosen payments back to update
 * that order. The response is handed in through newInstance or setResponse before the view exists.
 * onCreateView finds the widgets and colours the background from app settings. onViewCreated fills
 * the item, discount, payment and refill lists, the sums and the bonus figures from that response.
 * The payment switch shows the payment list, and the adapter reports choices through
 * paymentChosen, which shows the update button only while something is selected; pressing it runs
 * updateOrder behind a blocking progress dialog.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.IikoCardCheckinPaymentAdapter;
import com.jalrafen.coffee_automatization.adapter.IikoCardOrderDiscountsAdapter;
import com.jalrafen.coffee_automatization.adapter.IikoCardOrderItemsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.model.iikocard.ProgramResult;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardUpdateOrderRequest;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the payment adapter's callback interface, and passes itself as this to the
 * payment-types adapter, so selection changes arrive at paymentChosen.
 */
public class IikoCardCheckinFragment extends Fragment implements IikoCardCheckinPaymentAdapter.IikoCardPaymentsCallback {
    private Context context;
    /**
     * Must be set before onViewCreated runs, since that method and updateOrder read it and its
     * nested order and promos without null checks.
     */
    private IikoCardCheckinResponse response;

    private RecyclerView items;
    private RecyclerView discounts;
    private AppCompatTextView sum;
    private AppCompatTextView sumAfterDiscount;
    private AppCompatTextView paymentSum;
    private TextView bonusSum;
    private TextView bonusP;
    private TextView bonusSumTitle;
    private TextView bonusPTitle;
    private SwitchCompat payment;
    private View paymentLayout;
    private RecyclerView paymentTypes;
    private Button updateOrderButton;
    private RecyclerView refills;

    /**
     * Copied from the promos in onViewCreated; the switch listener reads bonusAmount later, at
     * toggle time, to restore the bonus text.
     */
    private double bonusAmount;
    private double bonusPieceCount;

    /**
     * Built at the end of onViewCreated, so updateOrder, which is reached only through the button
     * wired in that method, finds it already set.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the response in the field through setResponse; nothing is put in the fragment's
     * arguments bundle.
     */
    public static IikoCardCheckinFragment newInstance(IikoCardCheckinResponse response) {
        IikoCardCheckinFragment fragment = new IikoCardCheckinFragment();
        fragment.setResponse(response);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity at creation time, used later for adapters, colour settings, the progress
        // dialog and toasts.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iiko_card_checkin, container, false);

        items = (RecyclerView) rootView.findViewById(R.id.iiko_card_checkin_order_items);
        discounts = (RecyclerView) rootView.findViewById(R.id.iiko_card_checkin_discounts);
        sum = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_checkin_sum);
        sumAfterDiscount = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_checkin_sum_after_discount);
        paymentSum = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_checkin_payment_sum);
        bonusSum = (TextView) rootView.findViewById(R.id.iiko_card_checkin_bonus_sum);
        bonusSumTitle = (TextView) rootView.findViewById(R.id.iiko_card_checkin_bonus_title_2);
        bonusP = (TextView) rootView.findViewById(R.id.iiko_card_checkin_bonus_pieces);
        bonusPTitle = (TextView) rootView.findViewById(R.id.iiko_card_checkin_bonus_title_3);
        paymentLayout = rootView.findViewById(R.id.iiko_card_checkin_payment);
        payment = (SwitchCompat) rootView.findViewById(R.id.iiko_card_checkin_payment_switch);
        paymentTypes = (RecyclerView) rootView.findViewById(R.id.iiko_card_checkin_payment_types);
        refills = (RecyclerView) rootView.findViewById(R.id.iiko_card_checkin_bonus);
        updateOrderButton = (Button) rootView.findViewById(R.id.iiko_update_order_button);

        // Color.parseColor throws IllegalArgumentException when the configured string is not a
        // colour it can parse, such as #RRGGBB, so the setting must hold a valid one. The two
        // dividers get the same colour as the root.
        rootView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        rootView.findViewById(R.id.iiko_card_checkin_div_1).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        rootView.findViewById(R.id.iiko_card_checkin_div_2).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrder();
            }
        });

        // Each list here overrides its layout manager to turn off its own vertical scrolling, so
        // rows are not scrolled within the list itself.
        items.setAdapter(new IikoCardOrderItemsAdapter(context, response.getOrder().getItems()));
        items.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        items.setHasFixedSize(true);

        items.addItemDecoration(new VerticalSpaceItemDecoration(8));

        // The discount list is hidden when the program results are null or empty; otherwise it
        // gets the same non-scrolling setup as the items.
        if (response.getPromos().getProgramResults() == null ||
                response.getPromos().getProgramResults().isEmpty()){
            discounts.setVisibility(View.GONE);
        } else {
            discounts.setAdapter(new IikoCardOrderDiscountsAdapter(context, response.getPromos().getProgramResults()));
            discounts.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            discounts.setHasFixedSize(true);

            discounts.addItemDecoration(new VerticalSpaceItemDecoration(8));
        }

        // %d needs an integral value, so the sum is shown as a whole number, for example 500 gives
        // "500 р.".
        sum.setText(String.format(Locale.US, "%d р.", response.getOrder().getSum()));

        long afterDiscount = response.getOrder().getSumAfterDiscount();
        // The null check matches the one above; with no program results the shown figure equals
        // the order's stored sum after discount.
        if (response.getPromos().getProgramResults() != null) {
            for (ProgramResult result : response.getPromos().getProgramResults()) {
                // The discounts are subtracted from the value stored in the order, which stays as
                // it came, so a recreated view shows the same sum. Each discount is cut to a whole
                // number by the long cast, so 500 minus 30.9 and 20 gives 450.
                afterDiscount -= (long) result.getDiscount();
            }
        }

        sumAfterDiscount.setText(String.format(Locale.US, "%d р.", afterDiscount));

        // Final so the switch listener below can call checkPayments on it; this fragment is passed
        // as its callback.
        final IikoCardCheckinPaymentAdapter adapter = new IikoCardCheckinPaymentAdapter(context, response.getPromos().getAvailablePayments(), this);
        paymentTypes.setAdapter(adapter);
        paymentTypes.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Unlike the other lists, this one is not marked fixed size, so RecyclerView remeasures it
        // when its content changes.
        paymentTypes.setHasFixedSize(false);

        // With no available payments the payment block is hidden, although the adapter above has
        // already been attached.
        if (response.getPromos().getAvailablePayments().isEmpty()) {
            paymentLayout.setVisibility(View.GONE);
        }

        payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the list and asks the adapter to check payments.
                // Turning it off hides the list and the update button and resets the bonus text to
                // the stored amount, so 12.5 shows as 12.50.
                if (isChecked){
                    paymentTypes.setVisibility(View.VISIBLE);
                    adapter.checkPayments();
                } else {
                    updateOrderButton.setVisibility(View.GONE);
                    paymentTypes.setVisibility(View.GONE);
                    bonusSum.setText(String.format(Locale.US, "%.2f", bonusAmount));
                }
            }
        });

        // Refills use the adapter's other constructor, which is given no callback from this
        // fragment.
        refills.setAdapter(new IikoCardCheckinPaymentAdapter(response.getPromos().getFutureRefills(), context));
        refills.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        refills.setHasFixedSize(true);

        bonusAmount = response.getPromos().getBonuses();
        bonusPieceCount = response.getPromos().getPieces();
        bonusSum.setText(String.format(Locale.US, "%.2f", bonusAmount));
        // %.0f rounds half up, so 2.5 pieces shows as 3.
        bonusP.setText(String.format(Locale.US, "%.0f", bonusPieceCount));

        // Three cases: a zero amount with pieces shows only the pieces, and both positive shows
        // both. Anything else, including both zero or a positive amount with no pieces, shows only
        // the amount. For example, 0 and 3 shows the pieces alone, while 0 and 0 shows the amount
        // as 0.00.
        if (bonusAmount == 0 && bonusPieceCount > 0){
            bonusSum.setVisibility(View.GONE);
            bonusSumTitle.setVisibility(View.GONE);
            bonusP.setVisibility(View.VISIBLE);
            bonusPTitle.setVisibility(View.VISIBLE);
        } else if (bonusAmount > 0 && bonusPieceCount > 0){
            bonusSum.setVisibility(View.VISIBLE);
            bonusSumTitle.setVisibility(View.VISIBLE);
            bonusP.setVisibility(View.VISIBLE);
            bonusPTitle.setVisibility(View.VISIBLE);
        } else {
            bonusSum.setVisibility(View.VISIBLE);
            bonusSumTitle.setVisibility(View.VISIBLE);
            bonusP.setVisibility(View.GONE);
            bonusPTitle.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while the update request runs; only the
        // two listeners in updateOrder dismiss it.
        progressDialog.setCancelable(false);
    }

    public void setResponse(IikoCardCheckinResponse response) {
        this.response = response;
    }

    /**
     * Sends the order id, the group id and the response's whole available payments list, not the
     * set passed to paymentChosen, through the shared Volley queue.
     */
    void updateOrder() {
        progressDialog.show();
        VolleyRequestQueue.getInstance(context).getQueue().add(new IikoCardUpdateOrderRequest(context,
                response.getOrder().getOrderId(),
                response.getGroupId(),
                response.getPromos().getAvailablePayments(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if (response.has("description")) {
                            Toast.makeText(context, response.optString("description"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.iiko_card_checkin_saved, Toast.LENGTH_SHORT).show();
                        }
                        // The fragment may already be detached when the reply arrives, in which
                        // case getActivity is null and no back navigation happens.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog is dismissed with a message, and the screen stays
                        // open.
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.error_occur_later, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void paymentChosen(boolean anySelected, Set<String> payments) {
        // The payments set is ignored here; updateOrder sends the response's payments list
        // instead.
        updateOrderButton.setVisibility(anySelected ? View.VISIBLE : View.GONE);
    }
}
