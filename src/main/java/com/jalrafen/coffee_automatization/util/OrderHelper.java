/*
 * Turns basket lines into the JSON arrays that the order-check request sends as items, gifts and
 * order_gifts.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the item lists of the order body.
 */
public class OrderHelper {

    /**
     * One object per basket line: {"item_id", "quantity", "group_modifiers": [{"group_modifier_id",
     * "choice", "quantity"}], "single_modifiers": [{"single_modifier_id", "quantity"}]}. Only
     * chosen modifiers are listed: a group modifier once per choice with a count above 0, a single
     * modifier when its count is above 0. Order gifts are handed out by the server as they are,
     * so their modifier lists are sent empty.
     */
    public static JSONArray itemsToJson(List<CurrentOrderItem> items, boolean isOrderGifts) throws JSONException {
        // An empty list gives [], and entries follow the list's order.
        JSONArray itemsJson = new JSONArray();
        for (CurrentOrderItem item : items) {
            JSONArray groupModifiersJson = new JSONArray();
            JSONArray singleModifiersJson = new JSONArray();
            // For order gifts, both modifier arrays stay empty but are still present as keys.
            if (!isOrderGifts) {
                if (item.getGroupModifiers() != null) {
                    for (GroupModifier groupModifier : item.getGroupModifiers()) {
                        // Each choice with a count becomes its own entry: a group whose choices
                        // are counted 2 and 0 yields one entry with quantity 2.
                        for (Choice choice : groupModifier.getChoices()) {
                            if (choice.getCount() > 0) {
                                groupModifiersJson.put(new JSONObject()
                                        .put("group_modifier_id", groupModifier.getId())
                                        .put("choice", choice.getId())
                                        .put("quantity", choice.getCount()));
                            }
                        }
                    }
                }
                // A line without modifier lists sends empty arrays.
                if (item.getSingleModifiers() != null) {
                    for (SingleModifier singleModifier : item.getSingleModifiers()) {
                        if (singleModifier.getCount() > 0) {
                            singleModifiersJson.put(new JSONObject()
                                    .put("single_modifier_id", singleModifier.getModifier_id())
                                    .put("quantity", singleModifier.getCount()));
                        }
                    }
                }
            }
            // Every line is sent with both modifier keys, even when they are empty.
            itemsJson.put(new JSONObject()
                    .put("item_id", item.getItemID())
                    .put("quantity", item.getQuantity())
                    .put("group_modifiers", groupModifiersJson)
                    .put("single_modifiers", singleModifiersJson));
        }
        return itemsJson;
    }
}
