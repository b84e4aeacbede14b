/*
 * Checks Menu.setDefaultGroupModifier on the shared MENU latte. Before it runs, the required Milk
 * group is empty, so isItOk is false and isPossibleToAdd names Milk. After it, Cow is picked
 * exactly once even when it runs twice, and a later run leaves a user's Oat pick as it is.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @Test
    public void defaultGroupModifierIsPickedInSubcategoriesOnceAndNeverOverAUserPick() throws Exception {
        Menu menu = LoganSquare.parse(CurrentOrderTest.MENU, Menu.class);
        Product latte = CurrentOrderTest.latte(menu);
        GroupModifier milk = latte.getGroupModifiers().get(0);
        assertFalse(latte.isItOk());
        assertEquals("Milk, ", latte.isPossibleToAdd());

        Menu.setDefaultGroupModifier(menu.getMenu().get(0));
        Menu.setDefaultGroupModifier(menu.getMenu().get(0));
        assertEquals(1, milk.getChoices().get(0).getCount());
        assertEquals(1, milk.getChoicesCount());
        assertTrue(latte.isItOk());
        // Milk already holds its one allowed choice, so Oat is refused until Cow is removed.
        assertFalse(milk.addChoice(1));

        milk.removeChoice(0);
        milk.addChoice(1);
        Menu.setDefaultGroupModifier(menu.getMenu().get(0));
        assertEquals(0, milk.getChoices().get(0).getCount());
        assertEquals(1, milk.getChoices().get(1).getCount());
    }
}
