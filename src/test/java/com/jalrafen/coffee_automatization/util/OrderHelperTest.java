/*
 * Checks how OrderHelper.itemsToJson turns a parsed cart item into request JSON, with and without
 * its modifiers.
 */
package com.jalrafen.coffee_automatization.util;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class OrderHelperTest {

    @Test
    public void itemJsonListsOnlyChosenModifiersAndNoneForOrderGifts() throws Exception {
        // Parsed by LoganSquare from the app's own field names: group g with choices cow (count 0)
        // and oat (count 2), single modifiers s1 (0) and s2 (3).
        CurrentOrderItem latte = LoganSquare.parse("{\"item_id\": \"p\", \"quantity\": 2, \"group_modifiers\": [{\"id\": \"g\","
                + " \"choices\": [{\"id\": \"cow\", \"count\": 0}, {\"id\": \"oat\", \"count\": 2}]}], \"single_modifiers\": ["
                + "{\"modifier_id\": \"s1\", \"count\": 0}, {\"modifier_id\": \"s2\", \"count\": 3}]}", CurrentOrderItem.class);
        List<CurrentOrderItem> items = Collections.singletonList(latte);

        // With false only counted entries survive, oat with quantity 2 and s2 with quantity 3,
        // renamed to group_modifier_id, choice and single_modifier_id; comparing the toString
        // forms makes key order matter too.
        assertEquals(new JSONArray("[{\"item_id\": \"p\", \"quantity\": 2,"
                + " \"group_modifiers\": [{\"group_modifier_id\": \"g\", \"choice\": \"oat\", \"quantity\": 2}],"
                + " \"single_modifiers\": [{\"single_modifier_id\": \"s2\", \"quantity\": 3}]}]").toString(),
                OrderHelper.itemsToJson(items, false).toString());
        // With true both modifier lists come out empty while item_id and quantity stay.
        assertEquals(new JSONArray("[{\"item_id\": \"p\", \"quantity\": 2, \"group_modifiers\": [], \"single_modifiers\": []}]")
                .toString(), OrderHelper.itemsToJson(items, true).toString());
    }
}
