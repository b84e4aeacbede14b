/*
 * Shows the payment methods the user may pick for an order as a list in an alert dialog, and runs
 * the chosen method's action on a tap. The no-argument newInstance leaves the list to the default
 * order in getPaymentTypes(), while the other passes a list of allowed type ids in the arguments.
 * getPaymentTypes(int[]) turns each allowed id into a PaymentOrderItem whose click listener does
 * the work, and it skips ids whose PaymentTypesData flags forbid them. Most items store the choice
 * in PaymentTypesData and then ask the RequestValidateListener to validate; the new-card item goes
 * to the listener's PaymentManager, and PayPal linking starts the PayPal SDK activity.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ChoosePaymentAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Диалоговое окно для выбора вида платежа.
 */

public class PaymentChooseDialogFragment extends DialogFragment {

    public static final String TAG = "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG";

    private Context context;
    private View rootView;
    private ListView listView;
    /**
     * Starts as a listener that ignores both events and returns null from getPaymentManager. A
     * dialog with neither setCallback nor a listening target fragment therefore has no
     * PaymentManager.
     */
    private RequestValidateListener callback = new RequestValidateListener() {
        @Override
        public void requestValidateDialog(View view) {}

        @Override
        public void bindError(String errorMsg) {
        }

        @Override
        public PaymentManager getPaymentManager() {
            return null;
        }
    };
    /**
     * Manager used to bind a new card; it is read from the listener in onCreate and read again
     * just before bindCard.
     */
    private PaymentManager manager;
    /**
     * Request code for the PayPal future-payment activity; the host activity receives the result
     * under this code.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    //paypal
    private PayPalConfiguration config;
    /**
     * Environment handed to PayPalConfiguration in onCreate; that one config object goes into
     * every PayPal link intent.
     */
    private static final String CONFIG_ENVIRONMENT = "live";

    /**
     * Built empty in onCreateDialog with the payment currently stored in PaymentTypesData, then
     * filled with the allowed items.
     */
    private ChoosePaymentAdapter paymentAdapter;

    /*Ключ для массива типов платежей, которые разрешено показать в диалоге*/
    private static final String PAYMENT_ID_KEY = "PAYMENT_ID";
    /**
     * The PayPal, cash and card-to-courier conditions each require this to be false; the
     * saved-card and new-card items ignore it.
     */
    private boolean fromAbonement;

    /**
     * No arguments, so onCreateDialog shows every type the flags allow, in the default order.
     */
    public static PaymentChooseDialogFragment newInstance() {
        return new PaymentChooseDialogFragment();
    }

    /**
     * The order of the ids sets the list order, and an id with no case in getPaymentTypes, such as
     * 7, adds nothing.
     */
    public static PaymentChooseDialogFragment newInstance(int[] paymentId) {
        Bundle args = new Bundle();
        args.putIntArray(PAYMENT_ID_KEY, paymentId);
        PaymentChooseDialogFragment fragment = new PaymentChooseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for building the PayPal intent and for the PaymentTypesData calls made from item
        // listeners.
        context = getActivity();

        // Made again by the system (e.g. after a turn), the dialog has lost setCallback's listener:
        // the host's target fragment is that listener.
        if (getTargetFragment() instanceof RequestValidateListener)
            callback = (RequestValidateListener) getTargetFragment();
        // Read here, and again at the add-card click.
        manager = callback.getPaymentManager();

        // Built once per fragment instance; the PayPal link item puts this configuration into its
        // intent as an extra.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
    }

    /**
     * Устанавливает обработчик запроса проверки данных, которые находятся в диалоговом окне
     *
     * @param callback обработчик запроса проверки
     */
    public void setCallback(RequestValidateListener callback) {
        // Call before onCreate, since onCreate takes the PaymentManager from the listener.
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        rootView = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Starts with an empty list so that only the items built below are shown.
        paymentAdapter =
                new ChoosePaymentAdapter(context, new ArrayList<PaymentOrderItem>(), PaymentTypesData
                        .getPayment(context));

        //add payment types to adapter
        List<PaymentOrderItem> types;
        // Logs whether arguments came with the dialog, which tells which of the two branches below
        // runs.
        Helper.logError("get arguments is null = ", (getArguments() == null) + "");
        // Without arguments the default list is used; with arguments only the ids stored under
        // PAYMENT_ID_KEY are considered.
        if (getArguments() == null) {
            types = getPaymentTypes();
        } else {
            types = getPaymentTypes(getArguments().getIntArray(PAYMENT_ID_KEY));
        }
        paymentAdapter.addAll(types);
        listView.setAdapter(paymentAdapter);

        //set item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //invoke click listener of the selected payment
                PaymentOrderItem item =
                        (PaymentOrderItem) adapterView.getAdapter().getItem(position);
                // The item's own listener does the work: it stores the choice and calls the host,
                // binds a card, or opens PayPal.
                item.getOnClickListener().onClick(view);
                //notify adapter
                paymentAdapter.notifyDataSetChanged();
                // The dialog closes after every pick, including when the new-card listener stopped
                // early with bindError.
                dismiss();
            }
        });

        alertDialog.setView(rootView);
        alertDialog.setCancelable(true);
        return alertDialog;
    }

    /**
     * Возвращает список для вывода в диалоговом окне, который состоит из переданного пула типов
     * платежа. Если тип платежа из пула не может быть использован (не разрешен или не доступен),
     * то он пропускается.
     *
     * @param paymentId пул типов, из которых требуется сформировать список,
     * @return список элементов для вывода
     */
    private List<PaymentOrderItem> getPaymentTypes(int[] paymentId) {
        // Items are added in the order of paymentId. A type whose flags fail, or an id no case
        // handles, adds nothing, so the result may be empty.
        List<PaymentOrderItem> items = new ArrayList<>();

        for (int type : paymentId) {
            switch (type) {
                // PayPal linking is offered only while no account is linked. Case 4 needs a linked
                // account, so the two PayPal items exclude each other.
                case 3: // PayPal, привязка аккаунта
                    if (PaymentTypesData.getPayPalFlag(context) && !fromAbonement && !PaymentTypesData.getHavePayPal
                            (context)) {
                        items.add(new PaymentOrderItem(
                                3,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context,
                                                PayPalFuturePaymentActivity.class);
                                        intent.putExtra(
                                                "com.paypal.android.sdk.paypalConfiguration",
                                                config);
                                        // Started from the activity, which hands the result with
                                        // REQUEST_CODE_FUTURE_PAYMENT to the order screen: this
                                        // dialog is gone by then.
                                        getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                                    }
                                }
                        ));
                    }
                    break;
                case 4: // PayPal, уже привязанный аккаунт
                    if (PaymentTypesData.getPayPalFlag(context) && PaymentTypesData
                            .getHavePayPal(context) &&
                            !fromAbonement) {
                        items.add(new PaymentOrderItem(
                                4,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stores 4, the same number as the item type, as the
                                        // chosen payment, then asks the host to validate the
                                        // dialog's root view.
                                        PaymentTypesData.setPayment(context,
                                                4);

                                        callback.requestValidateDialog(rootView);
                                    }
                                }));
                    }
                    break;
                case 0: // сохранённые карты
                    // Adds one item per saved card returned by PaymentManager; with no saved cards
                    // nothing is added.
                    if (PaymentTypesData.getCardFlag(context)) {
                        final List<Card> cards = PaymentManager.getCards(context);
                        for (int i = 0; i < cards.size(); i++) {
                            // Copied to a final local so that each listener keeps its own card;
                            // the loop counter itself cannot be captured.
                            final int cardIndex = i;
                            items.add(new PaymentOrderItem(
                                    0,
                                    cards.get(i),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The event label is the card type's text plus
                                            // "_card"; a type whose toString() is X gives
                                            // "X_card".
                                            AnalyticsTracker.sendEvent(context,
                                                    R.string.orderScreen, "payment_popup_selected",
                                                    cards.get(cardIndex).getCardType().toString() +
                                                            "_card");
                                            // Stores 1 although the item type is 0; the chosen
                                            // card is remembered separately by its PAN just after.
                                            PaymentTypesData.setPayment(
                                                    context,
                                                    1);

                                            PaymentTypesData.setLastCard(
                                                    context, cards.get(cardIndex).getPan());

                                            callback.requestValidateDialog(rootView);
                                        }
                                    }));
                        }
                    }
                    break;
                case 2: // привязка новой карты
                    if (PaymentTypesData.getCardFlag(context)) {
                        items.add(new PaymentOrderItem(
                                2,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final FragmentActivity activity = getActivity();
                                        String userName = UserData.getUserName(activity);
                                        String userPhone = UserData.getUserPhone(activity);
                                        // Binding needs both name and phone. Each failing branch
                                        // sends a "false" add_card_submit event and gives the host
                                        // a message naming the missing value, or both, and stops
                                        // before the manager is touched.
                                        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone)) {
                                            AnalyticsTracker.sendEvent(activity,
                                                    R.string.orderScreen, "add_card_submit", "false");
                                            callback.bindError(getString(R.string.needNameAndPhone));
                                            return;
                                        } else if (TextUtils.isEmpty(userName)) {
                                            AnalyticsTracker.sendEvent(activity,
                                                    R.string.orderScreen, "add_card_submit", "false");
                                            callback.bindError(getString(R.string.needName));
                                            return;
                                        } else if (TextUtils.isEmpty(userPhone)) {
                                            AnalyticsTracker.sendEvent(activity,
                                                    R.string.orderScreen, "add_card_submit", "false");
                                            callback.bindError(getString(R.string.needPhone));
                                            return;
                                        }
                                        Helper.logError("PaymentChooseDialog", UserData
                                                .getClientID(context));
                                        // Asked for again at the click: a host made again makes
                                        // its manager only with its view, after this onCreate.
                                        manager = callback.getPaymentManager();
                                        // Binds with the stored client id; the plain
                                        // add_card_submit event goes out only after this call.
                                        manager.bindCard(UserData.getClientID(context));
                                        //analytics about card was clicked
                                        AnalyticsTracker.sendEvent(context, R.string
                                                .orderScreen, "add_card_submit", "");
                                    }
                                }
                        ));
                    }
                    break;
                case 1: // наличные
                    if (PaymentTypesData.getCashFlag(context) && !fromAbonement) {
                        items.add(new PaymentOrderItem(
                                1,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cash item has type 1 but stores payment 0, so item
                                        // types and stored payment codes differ here.
                                        PaymentTypesData.setPayment(context,
                                                0);
                                        AnalyticsTracker
                                                .sendEvent(context, R.string.orderScreen,
                                                        "payment_popup_selected", "cash");
                                        callback.requestValidateDialog(rootView);
                                    }
                                }
                        ));
                    }
                    break;
                case 5: // карта курьеру
                    // Card-to-courier is offered only when the stored delivery id is neither 0 nor
                    // 1, besides its own flag.
                    if (PaymentTypesData.getCardСourierFlag(context) &&
                            !fromAbonement &&
                            UserData.getDeliveryId(getActivity()) != 1 &&
                            UserData.getDeliveryId(getActivity()) != 0) {
                        items.add(new PaymentOrderItem(
                                5,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stores 5, matching the item type, then logs
                                        // "card_courier" and asks the host to validate.
                                        PaymentTypesData.setPayment(context,
                                                5);
                                        AnalyticsTracker
                                                .sendEvent(context, R.string.orderScreen,
                                                        "payment_popup_selected", "card_courier");
                                        callback.requestValidateDialog(rootView);
                                    }
                                }
                        ));
                    }
                    break;
            }
        }
        return items;
    }

    /**
     * The default order is cash, saved cards, card to courier, new card, PayPal linking, linked
     * PayPal; the flags still filter each one.
     */
    private List<PaymentOrderItem> getPaymentTypes() {
        return getPaymentTypes(new int[]{
                1,
                0,
                5,
                2,
                3,
                4
        });
    }

    /**
     * Интерфейс для обработки действий, выбранных в диалоговом окне выбора платежа.
     */
    public interface RequestValidateListener {

        /**
         * Вызывается после выбора вида платежа
         *
         * @param v View, переданный для получения данных.
         */
        void requestValidateDialog(View v);

        /**
         * Вызывается, если для привязки карты не хватает данных пользователя
         *
         * @param errorMsg текст ошибки который будет показан пользователю
         */
        void bindError(String errorMsg);

        /**
         * Передаёт PaymentManager после того, как будет создан объект.
         *
         * @return объект PaymentManager
         */
        PaymentManager getPaymentManager();
    }

}
