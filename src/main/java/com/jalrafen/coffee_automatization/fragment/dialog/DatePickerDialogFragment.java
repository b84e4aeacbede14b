/*
 * Shows a date and time dialog bounded by the lead time and day window of the user's current
 * delivery type, and saves the confirmed moment under that delivery id. The id is read from
 * UserData once, when the dialog is built, and the same id keys the stored timestamp. The two
 * picker fields are assigned in onCreateDialog and read only in the OK listener. The shared
 * layout's slot spinner is hidden because this picker never offers slots, and the result is
 * reported through findCallback at the moment OK is tapped.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

/**
 * Picks a date and a time for the delivery type stored now. The time is stored in seconds for
 * that type and handed in milliseconds to the screen that opened the picker: the first
 * TimeSetCallback in the same fragment manager.
 */
public class DatePickerDialogFragment extends DialogFragment {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final int deliveryId = UserData.getDeliveryId(context);
        // getById picks the type out of the company's delivery types; its min time and max days
        // give the picker bounds below.
        DeliveryType deliveryType = DeliveryType.getById(deliveryId, CompanyData.getDeliveryTypes(context));

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        // The layout is shared with the slot picker, so its spinner must be hidden here.
        rootView.findViewById(R.id.slot_spinner).setVisibility(View.GONE);

        // The earliest time is now plus the type's minimum lead time; the latest day is the
        // type's number of days ahead, when it has one.
        final Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, deliveryType.getMinTime());
        // Example: with a min time of 30 at 23:50, earliest is 00:20 the next day, so today can no
        // longer be picked.
        datePicker.setMinDate(earliest.getTimeInMillis() - 1000);
        // Zero or less sets no upper bound. With 3 at noon on the 10th, the last selectable date
        // is the 13th.
        if (deliveryType.getMaxDays() > 0) {
            Calendar latest = Calendar.getInstance();
            latest.add(Calendar.DAY_OF_MONTH, deliveryType.getMaxDays());
            datePicker.setMaxDate(latest.getTimeInMillis());
        }
        // Opens on the earliest allowed day, and the time picker below opens on its hour and
        // minute in 24-hour form.
        datePicker.updateDate(earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH),
                earliest.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(earliest.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(earliest.get(Calendar.MINUTE));

        return new AlertDialog.Builder(context)
                .setView(rootView)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set() zeroes the seconds but keeps the milliseconds of the current
                        // instant; the division by 1000 below drops them when storing.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // A time earlier than allowed is moved up to the earliest one.
                        if (chosen.before(earliest)) {
                            // The comparison is to the millisecond. With earliest at 14:37:20 and
                            // the picker at 14:37, the chosen time is earlier and becomes
                            // 14:37:20.
                            chosen = earliest;
                        }
                        long millis = chosen.getTimeInMillis();
                        // Stored in seconds, so 90500 ms becomes 90; the callback below gets the
                        // full milliseconds.
                        UserData.setTimestamp(context, deliveryId, millis / 1000);
                        // The second argument is false here; DateTimeCustomPicker passes true only
                        // for as soon as possible.
                        findCallback().timeSet(millis, false);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }

    /**
     * The picker is opened without a callback, so it looks for the screen that can take the time.
     */
    private TimeSetCallback findCallback() {
        // Returns the first match in the manager's list order, or null when no fragment implements
        // TimeSetCallback.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof TimeSetCallback) {
                return (TimeSetCallback) fragment;
            }
        }
        return null;
    }
}
