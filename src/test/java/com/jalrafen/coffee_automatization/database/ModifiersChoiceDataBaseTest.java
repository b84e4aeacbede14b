/*
 * Saves a product's modifier choices to ModifiersChoiceDataBase twice and reads the product back.
 * The check is that the last save wins, with its counts and venue prices, that null list entries
 * add nothing, and that a product never saved reads as null.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ModifiersChoiceDataBaseTest {

    @Test
    public void theLastSavedChoicesAreRestoredWithTheirCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // LoganSquare parses the product: one group whose choices are cow and oat (oat costs 50,
        // or 60 at venue v2), plus one single modifier with a maximum of 3.
        Product latte = LoganSquare.parse("{\"id\": \"p\", \"group_modifiers\": [{\"id\": \"g\", \"min\": 1, \"max\": 2, \"choices\": ["
                + "{\"id\": \"cow\", \"price\": 0}, {\"id\": \"oat\", \"price\": 50, \"venue_prices\": {\"v2\": 60}}]}],"
                + " \"single_modifiers\": [{\"modifier_id\": \"s\", \"price\": 30, \"max\": 3}]}", Product.class);
        GroupModifier milk = latte.getGroupModifiers().get(0);
        // Before the first save, oat has a count of 1 and the single modifier a count of 1.
        milk.addChoice(1);
        latte.getSingleModifiers().get(0).setCount(1);
        ModifiersChoiceDataBase.addChoiceDataBase("p", latte.getGroupModifiers(), latte.getSingleModifiers(), context);
        // Before the second save, oat is added again to reach 2 and the single modifier is set to
        // 3, while each list also carries a null.
        milk.addChoice(1);
        latte.getSingleModifiers().get(0).setCount(3);
        ModifiersChoiceDataBase.addChoiceDataBase("p", Arrays.asList(milk, null),
                Arrays.asList(null, latte.getSingleModifiers().get(0)), context);

        Product saved = ModifiersChoiceDataBase.readProduct("p", context);
        // Only one group is read back, so the null in the group list added nothing.
        assertEquals(1, saved.getGroupModifiers().size());
        GroupModifier savedMilk = saved.getGroupModifiers().get(0);
        assertEquals("g", savedMilk.getId());
        assertEquals(0, savedMilk.getChoices().get(0).getCount());
        assertEquals(2, savedMilk.getChoices().get(1).getCount());
        // The venue price survives the save: 60 at v2, not the base 50.
        assertEquals(60, savedMilk.getChoices().get(1).getPrice("v2"), 1e-9);
        // The single modifier is found even though it was second in the saved list, after the
        // null.
        SingleModifier syrup = saved.getSingleModifiers().get(0);
        assertEquals("s", syrup.getModifier_id());
        assertEquals(3, syrup.getCount());
        assertNull(ModifiersChoiceDataBase.readProduct("other", context));
    }
}
