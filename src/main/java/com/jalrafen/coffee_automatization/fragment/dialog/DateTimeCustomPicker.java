/*
 * Shows a dialog that records, per delivery type id, when the order is wanted, and reports the
 * choice to a TimeSetCallback. The callback and the type come from the constructor. When the
 * system re-creates the fragment with the empty constructor, onCreate looks them up instead, and
 * it runs before onCreateDialog reads them. onCreateDialog sets the date bounds from the type and
 * shows either the time picker or the slot spinner. Every button writes UserData before calling
 * the callback, so the callback can read the stored values.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Slot;

import java.util.Calendar;
import java.util.List;

/**
 * Picks when the order is wanted for one delivery type. A type without slots takes a date and a
 * time; a type with slots takes a date and one of its slots. Stored times are in seconds, the
 * callback gets milliseconds, or -1 after a slot was stored. "As soon as possible" stores no time
 * (delivery stores now, because delivery needs a time) and tells the callback so.
 */
@SuppressLint("ValidFragment")
public class DateTimeCustomPicker extends DialogFragment {

    /**
     * Not kept in the fragment's arguments, so after re-creation it starts as null and onCreate
     * fills it.
     */
    private TimeSetCallback callback;
    private DeliveryType deliveryType;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Spinner slotSpinner;

    /**
     * Used when the system re-creates the picker: the callback and the type are then looked up.
     */
    public DateTimeCustomPicker() {
    }

    public DateTimeCustomPicker(TimeSetCallback callback, DeliveryType deliveryType) {
        this.callback = callback;
        this.deliveryType = deliveryType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the first fragment in the manager that implements TimeSetCallback; if none does,
        // callback stays null.
        if (callback == null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof TimeSetCallback) {
                    callback = (TimeSetCallback) fragment;
                    break;
                }
            }
        }
        // Uses the delivery id stored in UserData to pick the type from the company's list.
        if (deliveryType == null) {
            deliveryType = DeliveryType.getById(UserData.getDeliveryId(getActivity()),
                    CompanyData.getDeliveryTypes(getActivity()));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final int deliveryId = deliveryType.getId();
        final List<Slot> slots = deliveryType.getSlots();
        // An empty slot list means free time entry. Any slot switches both the display and the OK
        // action to slot mode.
        final boolean withSlots = !slots.isEmpty();

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        slotSpinner = (Spinner) rootView.findViewById(R.id.slot_spinner);

        // The earliest time is now plus the type's minimum lead time; the latest day is the
        // type's number of days ahead, when it has one.
        final Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, deliveryType.getMinTime());
        // Example: with a min time of 30 at 23:50, earliest falls on the next day, so today cannot
        // be picked.
        datePicker.setMinDate(earliest.getTimeInMillis() - 1000);
        // Zero or less sets no upper bound; 3 days at noon on the 10th caps the date at the 13th.
        if (deliveryType.getMaxDays() > 0) {
            Calendar latest = Calendar.getInstance();
            latest.add(Calendar.DAY_OF_MONTH, deliveryType.getMaxDays());
            datePicker.setMaxDate(latest.getTimeInMillis());
        }
        datePicker.updateDate(earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH),
                earliest.get(Calendar.DAY_OF_MONTH));

        if (withSlots) {
            timePicker.setVisibility(View.GONE);
            // ArrayAdapter labels each row with the Slot's toString.
            ArrayAdapter<Slot> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, slots);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            slotSpinner.setAdapter(adapter);
            // Preselects the slot last stored for this delivery id. If no id matches, the spinner
            // keeps its first item. The loop does not stop at a match, so with duplicate ids the
            // last one wins.
            long storedSlot = UserData.getSlot(deliveryId, context);
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i).getId() == storedSlot) {
                    slotSpinner.setSelection(i);
                }
            }
        } else {
            // Without slots the time picker opens on the earliest allowed hour and minute.
            slotSpinner.setVisibility(View.GONE);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(earliest.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(earliest.get(Calendar.MINUTE));
        }

        return new AlertDialog.Builder(context)
                .setView(rootView)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (withSlots) {
                            // The day is stored at its midnight; the slot says when in the day.
                            Calendar day = Calendar.getInstance();
                            // Stores the chosen day's local midnight. The slot, stored separately,
                            // carries the time within the day.
                            day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                            Slot slot = (Slot) slotSpinner.getSelectedItem();
                            UserData.setTimestamp(context, deliveryId, day.getTimeInMillis() / 1000);
                            UserData.setSlot(context, deliveryId, slot.getId());
                            // -1 tells the callback there is no single moment; the stored day and
                            // slot carry the choice.
                            callback.timeSet(-1, false);
                        } else {
                            Calendar chosen = Calendar.getInstance();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            // A time earlier than allowed is moved up to the earliest one.
                            if (chosen.before(earliest)) {
                                // Example: earliest 09:15:40 and picker 09:15 give a chosen time
                                // that is earlier, so 09:15:40 is used.
                                chosen = earliest;
                            }
                            UserData.setTimestamp(context, deliveryId, chosen.getTimeInMillis() / 1000);
                            // The callback gets milliseconds, so the stored seconds times 1000
                            // plus the leftover milliseconds.
                            callback.timeSet(chosen.getTimeInMillis(), false);
                        }
                    }
                })
                .setNeutralButton(getString(R.string.as_soon_as_possible), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long now = System.currentTimeMillis();
                        // Only delivery id 2 stores the current time in seconds; every other id
                        // stores 0.
                        UserData.setTimestamp(context, deliveryId, deliveryId == 2 ? now / 1000 : 0);
                        // true marks the as-soon-as-possible choice; the current time is passed in
                        // milliseconds whatever was stored.
                        callback.timeSet(now, true);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
