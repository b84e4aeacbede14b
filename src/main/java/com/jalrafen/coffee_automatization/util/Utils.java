/*
 * Clears what was chosen among a product's modifiers by writing zero counts into the given model
 * objects in place. Lists are walked as given, so an empty list changes nothing.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.List;

public class Utils {

    /**
     * Unchooses every choice of every group: all choice counts become 0.
     */
    public static void removeGroupModifierChoices(List<GroupModifier> groupModifiers) {
        // No count is checked first; every choice of every group is written, including ones
        // already at zero.
        for (GroupModifier groupModifier : groupModifiers) {
            for (Choice choice : groupModifier.getChoices()) {
                choice.setCount(0);
            }
        }
    }

    /**
     * Sets the count of every single modifier to 0.
     */
    public static void removeSingleModifierChoices(List<SingleModifier> singleModifiers) {
        for (SingleModifier singleModifier : singleModifiers) {
            singleModifier.setCount(0);
        }
    }
}
