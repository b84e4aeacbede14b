/*
 * Adds no behaviour of its own: both constructors pass straight to DateTimeCustomPicker, so slots
 * appear only when the given type has them.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.annotation.SuppressLint;

import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.model.DeliveryType;

/**
 * The date-and-slot picker: the same picker as DateTimeCustomPicker, which offers the slots of a
 * type that has them.
 */
@SuppressLint("ValidFragment")
public class DateSlotPicker extends DateTimeCustomPicker {

    /**
     * The system uses this when re-creating the picker; the parent's onCreate then looks up the
     * callback and type.
     */
    public DateSlotPicker() {
    }

    public DateSlotPicker(TimeSetCallback callback, DeliveryType deliveryType) {
        super(callback, deliveryType);
    }
}
