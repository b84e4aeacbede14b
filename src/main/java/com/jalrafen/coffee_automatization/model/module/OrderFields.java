/*
 * Builds the extra order inputs that modules 12, 13 and 16 add. Two are Field descriptions meant
 * for the generic field views, and the third is a ready-made view. The Fields are plain values
 * filled through setters. getCashChangeField turns the lists of available delivery and payment
 * types into restrictions, so the field is hidden for everything but delivery paid in cash or to
 * the courier.
 */
package com.jalrafen.coffee_automatization.model.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Restriction;

import java.util.ArrayList;
import java.util.List;

/**
 * The order fields the modules 12, 13 and 16 add, built in the app rather than sent by the
 * server.
 */
public class OrderFields {

    /**
     * Payment types with which the courier may have to give change: cash and paying the courier.
     */
    private static final int PAYMENT_CASH = 0;
    private static final int PAYMENT_COURIER = 5;

    /**
     * Delivery type id that keeps the change field visible; every other delivery type id gets a
     * restriction.
     */
    private static final int DELIVERY = 2;

    /**
     * Module 12: a counter of the people the order is for.
     */
    public static Field getPeopleNumberField(Context context) {
        Field field = new Field();
        // Type 2 is the counter in UniversalFields' numbering of field types.
        field.setType(2);
        field.setField("num_people");
        field.setTitle(context.getString(R.string.people_number));
        return field;
    }

    /**
     * Module 13: a number field for the banknote the courier must change. It shows only for
     * delivery paid in cash or to the courier: every other delivery type and payment type gets
     * a restriction.
     */
    public static Field getCashChangeField(Context context, List<DeliveryType> deliveryTypes, List<Integer> paymentTypes) {
        Field field = new Field();
        // Type 1 is the number type there, so the field's text input takes digits only.
        field.setType(1);
        field.setField("cash_change");
        field.setTitle(context.getString(R.string.cash_change_from));
        List<Restriction> restrictions = new ArrayList<>();
        for (Integer paymentType : paymentTypes) {
            // Example: payment types [0, 1, 5] give a single restriction, (0, 1). Each Integer is
            // unboxed and compared with the int constants by value.
            if (paymentType != PAYMENT_CASH && paymentType != PAYMENT_COURIER) {
                restrictions.add(new Restriction(0, paymentType));
            }
        }
        for (DeliveryType deliveryType : deliveryTypes) {
            if (deliveryType.getId() != DELIVERY) {
                // Example: delivery types with ids 0 and 2 give a single restriction, (1, 0). In
                // the restrictions built here, kind 0 holds payment types and kind 1 holds
                // delivery type ids.
                restrictions.add(new Restriction(1, deliveryType.getId()));
            }
        }
        field.setRestrictions(restrictions);
        return field;
    }

    /**
     * Module 16: a switch, id confirmation_switch, for confirming the order by SMS.
     */
    public static View getConfirmSmsView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        // The switch is wrapped in a LinearLayout and given a fixed id, so whoever holds the
        // returned layout can reach it with findViewById(R.id.confirmation_switch).
        Switch confirmationSwitch = new Switch(context);
        confirmationSwitch.setId(R.id.confirmation_switch);
        confirmationSwitch.setText(R.string.confirm_order_by_sms);
        LinearLayout layout = new LinearLayout(context);
        // The switch fills the width of the wrapper. The returned layout itself gets no layout
        // params here.
        layout.addView(confirmationSwitch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
