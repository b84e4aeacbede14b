/*
 * Builds and posts one customer order to the server, then reacts to the server's answer. The
 * constructor only captures the order, the payment and delivery choices and the module data.
 * Volley later calls getParams, which fills the CurrentOrder from UserData, serializes it with
 * LoganSquare and reshapes the JSON (items, gifts, profile groups, PayPal payment, address, slot,
 * time, module and extra fields). That JSON goes out as the single "order" form parameter. On
 * success the callback runs and status and abonement requests are queued. On failure the callback
 * runs, a timeout sets the stored error flag that the next order sends as "after_error", and any
 * other error shows the server's description or a generic toast.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.Client;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPostRequest extends PrettyBaseRequest<JSONObject> {
    private CurrentOrder currentOrder;
    private String venueId;
    private List<DeliveryType> deliveryTypes;
    /**
     * Delivery type id; 2 is delivery to an address, which is the only value that adds the
     * "address" object.
     */
    private int deliveryType;
    /**
     * Chosen time in seconds since the epoch; 0 means "now" when the time_picker_value is
     * formatted.
     */
    private long timestamp;
    /**
     * Payment type id; 1 attaches the saved card's binding and 4 replaces the payment object with
     * PayPal data.
     */
    private int typeID;
    private Street street;
    private double walletPayment;
    private OrderPostCallback callback;
    /**
     * Outer key maps to a set of field values, sent as nested strings under "extra_order_field".
     */
    private Map<String, Map<String, Object>> extraOrderFields;
    Map<String, Object> orderModulesData;

    public OrderPostRequest(final Context mContext, final OrderPostCallback callback, CurrentOrder currentOrder, String venueId, int typeID, int deliveryType, Street street, long timestamp, List<DeliveryType> deliveryTypes, double walletPayment, Map<String, Map<String, Object>> extraOrderFields, Map<String, Object> orderModulesData) {
        // The current millisecond is appended at construction, so each order request has a
        // distinct URL.
        super(mContext, Method.POST, Constants.ORDER_URL + "?timestamp=" + System.currentTimeMillis(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each request answers the callback it was created with.
                callback.successResponse(response);
                // optString yields "" when the response has no order_id, so a status request is
                // still queued in that case.
                VolleyRequestQueue.getInstance(mContext).add(new StatusRequest(mContext, response.optString("order_id")));
                VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callback.errorResponse(error);
                // A timeout carries no networkResponse, so it must be handled before the body is
                // read below; the stored flag makes the next order report after_error = true.
                if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                    Helper.logError(mContext.getString(R.string.timeoutError));
                    OrderData.setErrorFlag(mContext, true);
                    return;
                }
                try {
                    // For any other error without a networkResponse, reading data throws, and the
                    // catch below shows the generic internet-failed toast instead of a
                    // description.
                    JSONObject object = new JSONObject(new String(error.networkResponse.data));
                    if (object.has("description")) {
                        Helper.toast(mContext, object.optString("description"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                }

            }
        });

        this.callback = callback;
        this.currentOrder = currentOrder;
        this.venueId = venueId;
        this.typeID = typeID;
        this.deliveryType = deliveryType;
        this.street = street;
        this.timestamp = timestamp;
        this.deliveryTypes = deliveryTypes;
        this.walletPayment = walletPayment;
        this.extraOrderFields = extraOrderFields;
        this.orderModulesData = orderModulesData;
        // This replaces the POST policy set by the base constructor: the timeout goes from 15 to
        // 60 seconds, still with no retries, so an order is never sent twice by Volley.
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, // One min
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Volley calls this when it builds the POST body, so every UserData value is read at send
     * time, not at construction. The whole order is returned under one "order" key.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        Client client = new Client();
        client.setEmail(UserData.getUserMail(context));
        client.setPhone(UserData.getUserPhone(context));
        client.setName(UserData.getUserName(context));
        client.setId(UserData.getClientID(context));
        currentOrder.setClient(client);
        if ("taxopizza".contains("vodaonline") && !UserData.getContractNumber(context).isEmpty()) {
            currentOrder.setComment(UserData.getComment(context) + " " + context.getString(R.string.agreement_number) + " " + UserData.getContractNumber(context));
        } else {
            currentOrder.setComment(UserData.getComment(context));
        }
        currentOrder.setCoordinates(currentOrder.getCoordinates());
        currentOrder.setDeviceType(1);
        currentOrder.setVenueID(venueId);
        Payment payment = new Payment();
        payment.setTypeID(typeID);
        payment.setWallet(walletPayment);
        // For card payment, find the saved card whose PAN matches the last used card; if several
        // match, the last one wins, and if none match, no binding id is set.
        if (typeID == 1) {
            List<Card> savedCardslist = PaymentManager.getCards(context);

            for (int i = 0; i < savedCardslist.size(); i++) {
                if (savedCardslist.get(i).getPan().equals(PaymentTypesData.getLastCard(context))) {

                    payment.setBindingID(savedCardslist.get(i).getBindingId());
                    // A card saved without its own client id falls back to the current user's
                    // client id.
                    if (TextUtils.isEmpty(savedCardslist.get(i).getClientId())) {
                        payment.setClientID(UserData.getClientID(context));
                    } else {
                        payment.setClientID(savedCardslist.get(i).getClientId());
                    }

                    payment.setReturnURL("url");
                }
            }
        }
        currentOrder.setPayment(payment);
        try {
            // The serialized order is reshaped as a JSONObject: fields the server must not get are
            // removed, and items and gifts are rebuilt below in OrderHelper's format.
            String serialized = LoganSquare.serialize(currentOrder);
            JSONObject json = new JSONObject(serialized);
            if (UserData.getShopId(context).equals("")) {
                json.remove("venue_id");
            }
            json.remove("items");
            json.remove("gifts");

            //for additional type fields
            AdditionalProfileFields module = (AdditionalProfileFields) ModulesData.getModule(context, 4);

            if (module != null) {
                JSONObject groupsJson = new JSONObject();
                for (Group group : module.getGroups()) {
                    JSONObject fieldJSon = new JSONObject();

                    for (Field field : group.getFields()) {
                        try {
                            fieldJSon.put(field.getField(), UserData.getAdditionalField(module.getType(), group.getGroupField(), field.getField(), context));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        groupsJson.put(group.getGroupField(), fieldJSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                json.getJSONObject("client").put("groups", groupsJson);
            }


            // For PayPal the payment object carries only type_id and the SDK's client metadata id
            // as correlation_id; binding, wallet and client id are dropped.
            if (typeID == 4) {
                try {

                    JSONObject payJson = new JSONObject();
                    payJson.putOpt("type_id", typeID);
                    payJson.putOpt("correlation_id", PayPalConfiguration.getClientMetadataId(context));
                    json.remove("payment");
                    json.put("payment", payJson);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            List<CurrentOrderItem> answerItems = currentOrder.getItems();
            // The second argument is false for items and gifts and true only for order_gifts.
            json.put("items", OrderHelper.itemsToJson(answerItems, false));

            List<CurrentOrderItem> answerGifts = currentOrder.getGifts();

            if (answerGifts != null)
                json.put("gifts", OrderHelper.itemsToJson(answerGifts, false));
            if (currentOrder.getOrderGifts() != null)
                json.put("order_gifts", OrderHelper.itemsToJson(currentOrder.getOrderGifts(), true));

            json.put("after_error", OrderData.getErrorFlag(context));

            json.put("delivery_type", deliveryType);
            // delivery to an address
            if (deliveryType == 2) {
                // An address without coordinates gets an empty Coordinates object before it is
                // serialized.
                if (street != null && street.coordinates == null) {
                    street.coordinates = new Coordinates();
                }
                if (street != null) {
                    JSONObject addressJson = new JSONObject(LoganSquare.serialize(street));
                   // The customFields list is removed and each field/value pair is copied straight
                   // onto the address object; a custom field "floor" with value "3" becomes
                   // address.floor = "3".
                   addressJson.optJSONObject("address").remove("customFields");
                    if(street.getAddress().getCustomFields()!=null){
                    for (int i = 0; i < street.getAddress().getCustomFields().size(); i++) {
                        addressJson.optJSONObject("address").put(street.getAddress().getCustomFields().get(i).getField(),street.getAddress().getCustomFields().get(i).getValue());
                    }}
                    Helper.logError("address",addressJson.toString());
                    json.put("address", addressJson);
                }
            }

            // A slot id is sent only when the chosen delivery type offers slots; the + "" turns it
            // into a string.
            if (DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0) {
                json.put("delivery_slot_id", UserData.getSlot(UserData.getDeliveryId(context), context) + "");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The timestamp is in seconds and is scaled to milliseconds; it is formatted in the
            // device's default time zone.
            Date resultdate = new Date(timestamp * 1000L);
            if (timestamp == 0) {
                json.put("time_picker_value", sdf.format(new Date(System.currentTimeMillis())));
            } else {
                json.put("time_picker_value", sdf.format(resultdate));
            }
            json.remove("order_id");


            if (!orderModulesData.isEmpty()) {
                for (String s : orderModulesData.keySet()) {
                    // The key match ignores case, and confirm_by_sms keeps its own JSON value
                    // type; every other module value is sent as its toString() text.
                    if (s.equalsIgnoreCase("confirm_by_sms")) {
                        json.put(s, orderModulesData.get(s));
                    } else {
                        json.put(s, orderModulesData.get(s).toString());
                    }

                }
            }
            if (!extraOrderFields.isEmpty()) {
                JSONObject extraOrderField = new JSONObject();
                for (String s : extraOrderFields.keySet()) {
                    JSONObject insideIdJsonObject = new JSONObject();
                    for (String s1 : extraOrderFields.get(s).keySet()) {
                        try {
                            insideIdJsonObject.put(s1, extraOrderFields.get(s).get(s1).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        extraOrderField.put(s, insideIdJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                json.put("extra_order_field", extraOrderField);
            }
            Helper.logVerbose(json.toString());
            params.put("order", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError(e.getMessage());
            // Volley hands this to the error listener, so an order that could not be built is not posted empty.
            throw new RuntimeException(e);
        }
        Helper.logError("params: "+params.toString());
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // The body bytes are decoded with the platform default charset, and the null cache
            // entry keeps the answer out of Volley's cache.
            return Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
