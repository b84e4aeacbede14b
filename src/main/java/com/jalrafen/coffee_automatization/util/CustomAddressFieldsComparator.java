/*
 * Comparator for sorting CustomAddressField lists by their order value.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;

import java.util.Comparator;

/**
 * Orders the custom delivery-address fields by their "order" value, ascending.
 */
public class CustomAddressFieldsComparator implements Comparator<CustomAddressField> {

    @Override
    public int compare(CustomAddressField first, CustomAddressField second) {
        // Integer.compare cannot overflow the way a subtraction could. Orders 1 and 3 give a
        // negative result, so 1 comes first, and equal orders give 0.
        return Integer.compare(first.getOrder(), second.getOrder());
    }
}
