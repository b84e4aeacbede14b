/*
 * Runs the gift screen: the user gets a gift item, enters a recipient name and phone (typed or
 * picked from contacts), chooses a payment method and sends the gift. The selected gift lives in
 * the item field, which is filled either from the SharedItemsActivity result or from loadGifts,
 * and the view refreshes in setUpItem, setUpCard and setUpButtonTitle all read it. Payment state
 * comes from PaymentTypesData and the PaymentManager card list. setUpPayment, called from
 * onViewCreated, creates the manager that onActivityResult and the payment dialog later use.
 * Sending posts a SendGiftPostRequest on the shared Volley queue with this fragment as listener,
 * and on success the server's SMS text is handed to an SMS app.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.module.type7.MivakoGift;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.SendGiftPostRequest;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as the Volley listener for its own gift send request, and as the callback the payment
 * chooser dialog uses to refresh the payment label and reach the PaymentManager.
 */
public class PresentsFragment extends Fragment implements Response.ErrorListener,
        Response.Listener<GiftResponse>, PaymentChooseDialogFragment.RequestValidateListener {

    /**
     * Gift to send. It stays null until a gift arrives from loadGifts or SharedItemsActivity, and
     * its null state decides whether the main button picks a gift or sends one.
     */
    private CurrentOrderItem item = null;

    private TextView orderElementTitle, orderElementQuantity,
            orderElementPrice, orderElementModifiers;

    /**
     * Blocking progress dialog shown from sendGift until a response or error arrives; it is
     * created in onCreate and dismissed in onDestroy.
     */
    private ProgressDialog dialog;

    private View itemView;

    private ImageView phonebook, orderElementPic;

    private EditText name;

    private EditText phone;

    private TextView payment, screenTitle;

    private Button button;

    /**
     * Request codes that let onActivityResult tell the gift picker result apart from the contact
     * picker result.
     */
    private static final int SHARED_ITEMS = 191;

    private static final int PICK_CONTACT = 190;

    private Toolbar toolbar;

    private ProgressBar progressBar;

    private VolleyRequestQueue queue;

    private PaymentManager manager;

    /**
     * Payment type keys this screen accepts. dialogPayment turns them into dialog entries, and
     * setUpPaymentTitle shows a method only when the stored key is listed here.
     */
    private static int[] paymentTypes = {1};

    private View rootView;

    /**
     * Activity captured in onCreate and used by network and payment callbacks that run after the
     * view is built.
     */
    private Context mContext;

    /**
     * Открыть экран публикаций <br/>
     * <b><i>SharedItemsActivity#onActivityResult</i></b>
     */
    private void openSharedItemsActivity(){
        // The result comes back to onActivityResult under SHARED_ITEMS, carrying the chosen gift
        // as the "item" parcelable extra.
        Intent intent = new Intent(getActivity(), SharedItemsActivity.class);
        startActivityForResult(intent, SHARED_ITEMS);
    }

    /**
     * Загрузить подарки при входе в экран Mivako <br/>
     * Requests:   {@link SharedItemsRequest}
     */
    private void loadGifts() {
        // Requests the product list and turns only the first product into a single-quantity order
        // item; any further products are ignored.
        SharedItemsRequest request = new SharedItemsRequest(
                new Response.Listener<List<Product>>() {
                    @Override
                    public void onResponse(List<Product> response) {
                        // A null or empty list leaves item untouched, so the screen keeps its
                        // choose-gift state and only the progress bar is hidden.
                        if (response != null && response.size() > 0) {
                            String shopId = UserData.getShopId(mContext);
                            Product gift = response.get(0);

                            item = new CurrentOrderItem();
                            item.setPic(gift.getPic());
                            item.setTitle(gift.getTitle());
                            item.setQuantity(1);
                            item.setItemID(gift.getId());
                            // The price depends on the shop, so it is read with the shop id stored
                            // in UserData.
                            item.setPrice(gift.getPrice(shopId));
                            item.setPoints(gift.getPoints());
                            item.setGroupModifiers(gift.getGroupModifiers());
                            item.setSingleModifiers(gift.getSingleModifiers());

                            setUpItem();
                            setUpCard();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Offers a retry action that shows the spinner again and re-runs
                        // loadGifts, which builds a fresh request each time.
                        Snackbar.make(getView(), getString(R.string.gift_loading_error),
                                Snackbar.LENGTH_LONG).setAction(getString(R.string.again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadGifts();
                                    }
                                }).setDuration(Snackbar.LENGTH_LONG).show();

                        progressBar.setVisibility(View.GONE);
                    }
                }, mContext);

        // Tagging the request with this fragment marks it as belonging to this screen in the
        // shared queue.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue and progress dialog are created before the view exists because sendGift and
        // the later callbacks rely on both.
        queue = VolleyRequestQueue.getInstance(getActivity());
        dialog = new ProgressDialog(getActivity());

        mContext = getActivity();
        View shadow = getActivity().findViewById(R.id.shadow);
        shadow.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_presents, container, false);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        phonebook = (ImageView) rootView.findViewById(R.id.phonebook_icon);

        screenTitle = (TextView) rootView.findViewById(R.id.screen_title);

        name = (EditText) rootView.findViewById(R.id.name);
        phone = (EditText) rootView.findViewById(R.id.phone);
        payment = (TextView) rootView.findViewById(R.id.payment);
        button = (Button) rootView.findViewById(R.id.continueButton);

        itemView = rootView.findViewById(R.id.item_view);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_load_gifts);
        orderElementTitle = (TextView) rootView.findViewById(R.id.order_element_title);

        orderElementQuantity = (TextView) rootView.findViewById(R.id.order_element_quantity);
        orderElementPrice = (TextView) rootView.findViewById(R.id.order_element_price);
        orderElementModifiers = (TextView) rootView.findViewById(R.id.order_element_modifiers);
        orderElementPic = (ImageView) rootView.findViewById(R.id.order_element_pic);

        // Tints the spinner through the shared activity helper before it can be shown.
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        View shadow = getActivity().findViewById(R.id.shadow);

        if(shadow != null){
            shadow.setVisibility(View.VISIBLE);
        }
        if ("taxopizza".contains("mivako")) {
            progressBar.setVisibility(View.VISIBLE);
            screenTitle.setText(((MivakoGift) ModulesData.getModule(mContext, 7)).getInfo().getText());
            loadGifts();
            rootView.findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }

        phonebook.setVisibility(View.VISIBLE);


        return rootView;
    }

    /**
     * Switches the main button between sending and choosing a gift, and shows the item row only
     * when a gift is set.
     */
    private void setUpButtonTitle(){
        if (item != null) {
            button.setText(getString(R.string.PRESENT));
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the item row from item, which must be non-null here. At the end it resets the button
     * title through setUpButtonTitle.
     */
    private void setUpItem() {
        itemView.setVisibility(View.VISIBLE);

        orderElementTitle.setText(item.getTitle());

        if (!"taxopizza".contains("mivako")) {
            String.valueOf(item.getPrice()).indexOf(".");

            orderElementPrice.setText(Helper.getFormattedPrice(item.getPrice(), mContext));

            orderElementQuantity.setText("x" + Integer.toString(item.getQuantity()));

        } else {
            rootView.findViewById(R.id.order_element_price_list).setVisibility(View.GONE);
        }

        // Single modifiers come first, then group ones, joined with no separator. When both
        // strings are empty the result is "" and the modifiers line is hidden.
        String singles = item.singleModifiersToString(), modifiersText = "";
        String groups = item.groupModifiersToString();

        if (!singles.equals("")) {
            modifiersText += singles;
        }
        if (!groups.equals("")) {
            modifiersText += groups;
        }

        if (!modifiersText.equals("")) {
            orderElementModifiers.setText(modifiersText);
            orderElementModifiers.setVisibility(View.VISIBLE);
        } else {
            orderElementModifiers.setVisibility(View.GONE);
        }

        // The picture is loaded with Glide and center-cropped only when the item has a non-empty
        // URL; otherwise the image view is hidden.
        if (item.getPic() != null && !TextUtils.isEmpty(item.getPic())) {
            Glide.with(getActivity())
                    .load(item.getPic())
                    .centerCrop()
                    .into(orderElementPic);
            orderElementPic.setVisibility(View.VISIBLE);
        } else {
            orderElementPic.setVisibility(View.GONE);
        }

        setUpButtonTitle();

        // Each call registers new watchers on the name and phone fields. They report every
        // completed text change to analytics with the field's full current text.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_name_entered", s.toString());
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_phone_entered", s.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks a phone entry rather than a whole contact, so onActivityResult can query the
        // returned URI for both the display name and the number.
        phonebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contacts_click", "");
                Intent intent = new Intent(Intent.ACTION_PICK);
                // pick a phone number
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        // Shows the last used card as its type plus the final four PAN characters. This needs a
        // PAN of at least four characters: for a 16-character PAN, substring(12, 16) gives the
        // last four.
        String last = PaymentTypesData.getLastCard(getActivity());
        List<Card> cards = PaymentManager.getCards(getActivity());
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getPan().equals(last)) {
                payment.setText(cards.get(i).getCardType() + " ..." + last.substring(last.length() - 4, last.length()));
            }
        }

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPayment();
            }
        });

        // Covers a re-created view: when the fragment comes back with a gift already chosen, the
        // row is rebuilt from item.
        if (item != null) {
            button.setText(getString(R.string.PRESENT));
            setUpItem();
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSharedItemsActivity();
            }
        });

        // The same button either sends the gift or opens the gift picker, depending on whether
        // item is set.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_click", "");
                    sendGift();
                } else {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_select_click", "");
                    openSharedItemsActivity();
                }
            }
        });

        // setUpPayment must run before any onActivityResult or dialog callback, because both use
        // the manager it creates.
        setUpPayment();
        setUpPaymentTitle();
    }

    /**
     * Builds the payment chooser from paymentTypes and shows it under a fixed tag, first removing
     * any earlier dialog with that tag.
     */
    private void dialogPayment(){
        AnalyticsTracker.sendEvent(mContext, R.string.presentsScreen, "payment_popup_show", "");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment alertDialog = fm.findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (alertDialog != null) {
            fragmentTransaction.remove(alertDialog);
        }
        // Adding the transaction to the back stack lets Back close the dialog.
        fragmentTransaction.addToBackStack(null);
        int dialogCounter = 0;
        // Each accepted type adds one or two entries, so five slots fit types 0, 1 and 4 together
        // (1+2+2); unknown keys add nothing. With paymentTypes = {1} the loop writes 0 then 2,
        // dialogCounter ends at 2, and copyOf passes [0, 2].
        int[] dialogItems = new int[5];
        // map accepted payment types to the dialog entries
        for (int paymentType : paymentTypes) {
            switch (paymentType) {
                case 0:
                    dialogItems[dialogCounter] = 1;
                    dialogCounter++;
                    break;
                case 1:
                    dialogItems[dialogCounter] = 0;
                    dialogCounter++;
                    dialogItems[dialogCounter] = 2;
                    dialogCounter++;
                    break;
                case 4:
                    dialogItems[dialogCounter] = 4;
                    dialogCounter++;
                    dialogItems[dialogCounter] = 3;
                    dialogCounter++;
                    break;
            }
        }
        // Create and show the dialog.
        PaymentChooseDialogFragment dialogFragment = PaymentChooseDialogFragment.newInstance(Arrays.copyOf(dialogItems, dialogCounter));
        // The dialog gets this fragment as its RequestValidateListener so it can reach the manager
        // and refresh the label.
        dialogFragment.setCallback(this);
        dialogFragment.show(fragmentTransaction, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the payment manager first, so card flows the manager
        // launched complete here. The manager must already exist at this point.
        manager.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, apart from the forwarding to the manager above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // Reads only the first row of the picked entry. An empty name or number leaves
                    // that field as the user typed it.
                    Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int columnName = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String fullName = c.getString(columnName);
                        if (!TextUtils.isEmpty(fullName)) {
                            name.setText(fullName);
                        }

                        int columnNumber = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = c.getString(columnNumber);
                        if (!TextUtils.isEmpty(number)) {
                            phone.setText(number);
                        }
                    }

                    // The cursor is closed whether or not it had a row.
                    if (c != null) {
                        c.close();
                    }

                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_selected", String.format("%s,%s", name.getText().toString(), phone.getText().toString()));
                    break;
                case SHARED_ITEMS:
                    // item is replaced by the picked gift and the row and button are rebuilt. The
                    // extra is expected to be present, since getItemID is called on it right
                    // after.
                    item = data.getParcelableExtra("item");

                    setUpItem();
                    setUpCard();

                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_selected", String.valueOf(item.getItemID()));
                    break;
                default:
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_cancelled", "");
                    break;

            }
        }
    }

    /**
     * Applies the same button and row switch as setUpButtonTitle; it runs after a gift is loaded
     * or picked.
     */
    private void setUpCard() {
        if (item != null) {
            button.setText(getString(R.string.PRESENT));
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the gift on the server using the typed name and phone and the stored card whose PAN
     * matches the last used card.
     */
    private void sendGift() {
        // send to web-server to create gift entity

        dialog.setMessage(getString(R.string.sending_gift));

        dialog.show();

        // A card with empty fields is sent when no stored card matches the last PAN. If several
        // cards match, the last match in the list wins.
        Card card = new Card("", "", "", "");

        List<Card> cards = PaymentManager.getCards(getActivity());

        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getPan().equals(PaymentTypesData.getLastCard(getActivity()))) {
                card = cards.get(i);
            }
        }

        SendGiftPostRequest request = new SendGiftPostRequest(
                getActivity(),
                item,
                name.getText().toString(),
                phone.getText().toString(),
                card,
                this,
                this
        );

        // Sets a 15 second timeout and one retry, so a slow server gets at most two attempts
        // before onErrorResponse. Volley's default backoff multiplier increases the timeout for
        // the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or server error closes the progress dialog and shows a generic toast.
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        dialog.hide();
        Toast.makeText(getActivity(), getString(R.string.error_occur_later), Toast.LENGTH_LONG).show();
        error.printStackTrace();
    }

    /**
     * A response with success false shows the server's description. On success, the
     * server-provided SMS text is passed to sendSMS for the user to send.
     */
    @Override
    public void onResponse(GiftResponse response) {
        dialog.hide();
        if (response.isSuccess()) {
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_success", "");
            Toast.makeText(getActivity(), getString(R.string.only_send_link_left), Toast.LENGTH_LONG).show();
            sendSMS(response.getSmsText());
        } else {
            Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_LONG).show();
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        }
    }

    private void sendSMS(String text) {
        // From KitKat on, a plain text share is aimed at the default SMS app when one is set;
        // otherwise any app that handles ACTION_SEND may take it. Only the text is attached on
        // this path, not the recipient number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.fail_sms_send), Toast.LENGTH_LONG).show();
            }
        } else {
            // Older versions open the SMS composer with the typed phone as the address and the
            // text as the body.
            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:"));

            smsIntent.setType("vnd.android-dir/mms-sms");

            smsIntent.putExtra("address", phone.getText().toString());
            smsIntent.putExtra("sms_body", text);
            // ActivityNotFoundException is caught on both paths.
            try {
                startActivity(smsIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.fail_sms_send), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setUpPayment() {
        // Creates the payment manager from the app's register, status, reverse and unbind request
        // constants; manager stays null until this runs.
        manager = PaymentManager.getInstanсe(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS, Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND,
                "User-agent", getActivity(), PrettyBaseRequest.NAMESPACE_AGENT);

        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // After a bind, selects card payment (key 1) and stores the final card of the list
                // as the last card. The list must therefore hold at least one card.
                PaymentTypesData.setPayment(mContext, 1);
                List<Card> tempCards = PaymentManager.getCards(mContext);
                PaymentTypesData.setLastCard(mContext, tempCards.get(tempCards.size() - 1).getPan());

                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_success", card.getCardType().toString());

                Toast.makeText(mContext, getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();

                setUpPaymentTitle();
            }

            @Override
            public void onBindError(String message) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", message);
                Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", "" + error.getMessage());
                // Bind network errors are split into timeout, connectivity and other failures,
                // each with its own message.
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String message) {
                Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the payment label from the stored payment key: black text for a usable method, orange
     * "unselected" text otherwise.
     */
    private void setUpPaymentTitle() {
        payment.setTextColor(getResources().getColor(R.color.black));
        String lastCard;
        List<Card> tempCards;

        int payment_key = PaymentTypesData.getPayment(mContext);

        // With paymentTypes = {1}, only a stored key of 1 is accepted. Any other key, 0 and 4
        // included, ends in the unselected branch.
        boolean isAcceptable = false;
        for (int i = 0; i < paymentTypes.length; i++) {
            if (paymentTypes[i] == payment_key) {
                isAcceptable = true;
            }
        }

        if (isAcceptable) {
            if (payment_key == 4) {
                payment.setText(getString(R.string.paypal));
                return;
            }

            switch (payment_key) {
                case 0:
                    payment.setText(getString(R.string.cash_type));
                    break;
                case 1:
                    // Example: a 16-character last PAN that matches a stored card of type X gives
                    // "X ..." followed by characters 12 to 15, its final four.
                    lastCard = PaymentTypesData.getLastCard(mContext);
                    tempCards = PaymentManager.getCards(mContext);
                    for (int i = 0; i < tempCards.size(); i++) {
                        if (tempCards.get(i).getPan().equals(lastCard)) {
                            payment.setText(tempCards.get(i).getCardType()
                                    + " ..." +
                                    lastCard.substring(lastCard.length() - 4, lastCard.length()));
                            return;
                        }
                    }
                    payment.setText(getString(R.string.paypal));
                    break;
                default:
                    payment.setTextColor(getResources().getColor(R.color.orange));
                    payment.setText(getString(R.string.payment_unselected));
            }
        } else {
            payment.setTextColor(getResources().getColor(R.color.orange));
            payment.setText(getString(R.string.payment_unselected));
        }
    }

    @Override
    public void requestValidateDialog(View view) {
        setUpPaymentTitle();
    }

    @Override
    public PaymentManager getPaymentManager() {
        return this.manager;
    }

    @Override
    public void bindError(String message) {
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_bind_card_failure", message);

        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).setAction("Action", null).setDuration(Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onDestroy() {
        // Closes the progress dialog and cancels queued requests before teardown, since the
        // listeners here touch views and getActivity().
        dialog.dismiss();
        queue.cancelAll();
        super.onDestroy();
    }
}
