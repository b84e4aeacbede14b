/*
 * Builds the order-check request. All inputs are stored at construction, and getParams turns them
 * into a single "order" form field holding JSON. The server answers with a Validation, which
 * LoganSquare parses. The JSON starts from the serialized CurrentOrder and drops the parts that
 * need another shape. It then adds the client from UserData, the payment, the venue, items in
 * OrderHelper's shape, the delivery address and slot, the chosen time, module values and extra
 * fields. Any failure while building is logged and leaves the params empty, so the request then
 * goes out without an "order" field.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Client;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to price and check the order as it stands, before it is sent. The body is the
 * same "order" JSON that OrderPostRequest builds, so the server checks what it will be sent.
 */
public class ValidateOrderNewRequest extends PrettyBaseRequest<Validation> {

    private String clientId;
    private CurrentOrder order;
    private List<DeliveryType> deliveryTypes;
    private int deliveryType;
    private int paymentType;
    private Street street;
    private String venueId;
    /**
     * Sent only when the chosen delivery type has slots.
     */
    private long slotId;
    private long timestamp;
    private Map<String, Map<String, Object>> additionalFields;
    private Map<String, Map<String, Object>> extraOrderFields;
    private Map<String, Object> modulesData;

    /**
     * @param timestamp chosen time in seconds, 0 for now
     * @param additionalFields module-4 profile values, group field -> field -> value
     */
    public ValidateOrderNewRequest(String clientId, CurrentOrder order, List<DeliveryType> deliveryTypes,
                                   int deliveryType, int paymentType, Street street, String venueId, long slotId,
                                   long timestamp, Map<String, Map<String, Object>> additionalFields,
                                   Map<String, Map<String, Object>> extraOrderFields, Map<String, Object> modulesData,
                                   Context context, Response.Listener<Validation> responseListener,
                                   Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.VALIDATE_ORDER_URL, responseListener, errorListener);
        this.clientId = clientId;
        this.order = order;
        this.deliveryTypes = deliveryTypes;
        this.deliveryType = deliveryType;
        this.paymentType = paymentType;
        this.street = street;
        this.venueId = venueId;
        this.slotId = slotId;
        this.timestamp = timestamp;
        this.additionalFields = additionalFields;
        this.extraOrderFields = extraOrderFields;
        this.modulesData = modulesData;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // items and gifts are removed because they are added again below in OrderHelper's
            // shape. order_id is not sent at all.
            JSONObject json = new JSONObject(LoganSquare.serialize(order));
            json.remove("items");
            json.remove("gifts");
            json.remove("order_id");

            Client client = new Client();
            client.setId(clientId);
            // Name, phone and e-mail come from the stored profile, not from the order.
            client.setName(UserData.getUserName(context));
            client.setPhone(UserData.getUserPhone(context));
            client.setEmail(UserData.getUserMail(context));
            JSONObject clientJson = new JSONObject(LoganSquare.serialize(client));
            // "groups" is added only when there is at least one group, so an empty map sends a
            // client without that key.
            if (!additionalFields.isEmpty()) {
                clientJson.put("groups", toJson(additionalFields));
            }
            json.put("client", clientJson);

            Payment payment = new Payment();
            payment.setTypeID(paymentType);
            json.put("payment", new JSONObject(LoganSquare.serialize(payment)));
            json.put("device_type", 1);
            // As in the order post, no venue id is sent while no shop is chosen.
            json.remove("venue_id");
            if (!TextUtils.isEmpty(venueId)) {
                json.put("venue_id", venueId);
            }

            // Items are always sent, and an empty basket is sent as []. Gifts and order gifts are
            // sent only when their lists exist, and order gifts go with empty modifier lists.
            json.put("items", OrderHelper.itemsToJson(order.getItems(), false));
            if (order.getGifts() != null)
                json.put("gifts", OrderHelper.itemsToJson(order.getGifts(), false));
            if (order.getOrderGifts() != null)
                json.put("order_gifts", OrderHelper.itemsToJson(order.getOrderGifts(), true));

            json.put("delivery_type", deliveryType);
            // The address block is sent only for delivery type 2 with a street. Other types send
            // only delivery_type.
            if (deliveryType == 2 && street != null) {
                if (street.coordinates == null) {
                    // Gives the street a Coordinates object before serializing, so the address
                    // JSON carries one even when no position was set. This also changes the
                    // caller's Street.
                    street.coordinates = new Coordinates();
                }
                JSONObject addressJson = new JSONObject(LoganSquare.serialize(street));
                // Custom fields go flat into the address object, as in the order post.
                addressJson.optJSONObject("address").remove("customFields");
                // Each custom field becomes a key of the address object. For example, a field
                // "floor" with value "3" gives "floor": "3".
                if (street.getAddress().getCustomFields() != null) {
                    for (CustomFieldsInAddress field : street.getAddress().getCustomFields()) {
                        addressJson.optJSONObject("address").put(field.getField(), field.getValue());
                    }
                }
                json.put("address", addressJson);
            }

            DeliveryType type = DeliveryType.getById(deliveryType, deliveryTypes);
            if (type != null && type.getSlots().size() > 0) {
                // The id is sent as a string. With slotId 0 and a type that has slots, "0" is
                // sent.
                json.put("delivery_slot_id", slotId + "");
            }
            // SimpleDateFormat formats in the device's default time zone unless told otherwise.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // timestamp is in seconds, so 90 becomes 90000 ms; 0 means the current time.
            json.put("time_picker_value", sdf.format(timestamp == 0
                    ? new Date(System.currentTimeMillis()) : new Date(timestamp * 1000L)));

            // Module values and extra order fields are typed as in the order post.
            for (String key : modulesData.keySet()) {
                // confirm_by_sms keeps the value's own JSON type. Every other module value is sent
                // as its toString text.
                if (key.equalsIgnoreCase("confirm_by_sms")) {
                    json.put(key, modulesData.get(key));
                } else {
                    json.put(key, modulesData.get(key).toString());
                }
            }
            // Unlike the client groups, extra order fields are always sent as strings, so 2
            // becomes "2". Nothing is added when the map is empty.
            if (!extraOrderFields.isEmpty()) {
                JSONObject extra = new JSONObject();
                for (String group : extraOrderFields.keySet()) {
                    JSONObject fields = new JSONObject();
                    for (String field : extraOrderFields.get(group).keySet()) {
                        fields.put(field, extraOrderFields.get(group).get(field).toString());
                    }
                    extra.put(group, fields);
                }
                json.put("extra_order_field", extra);
            }
            params.put("order", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError(e.getMessage());
        }
        return params;
    }

    /**
     * Turns nested group -> field -> value maps into nested JSON objects and keeps each value's
     * own type. Used for the client's groups.
     */
    private static JSONObject toJson(Map<String, Map<String, Object>> groups) throws JSONException {
        JSONObject json = new JSONObject();
        for (String group : groups.keySet()) {
            JSONObject fields = new JSONObject();
            for (String field : groups.get(group).keySet()) {
                // org.json drops a null value, so fields with no stored value are left out.
                fields.put(field, groups.get(group).get(field));
            }
            json.put(group, fields);
        }
        return json;
    }

    @Override
    protected Response<Validation> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that does not fit Validation ends as a ParseError for the error listener.
            // Successful replies are not cached.
            return Response.success(LoganSquare.parse(new String(response.data), Validation.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
