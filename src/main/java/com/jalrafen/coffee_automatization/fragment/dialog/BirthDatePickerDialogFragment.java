/*
 * Reuses the date-time picker layout with the time picker and slot spinner hidden. The starting
 * text comes in through the arguments and is parsed with the same pattern that later formats the
 * result. On OK, the date is written straight into the iiko_user_birthday view of the host
 * activity, so the host layout must contain that view.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a birthday, starting from the one shown now when it can be read. The chosen date is
 * written into the profile's birthday field as "dd.MM.yyyy"; the profile stores it from there.
 */
public class BirthDatePickerDialogFragment extends DialogFragment {

    /**
     * Argument key for the birthday text currently shown.
     */
    private static final String BIRTHDAY = "birthday";
    /**
     * One pattern is used for both parsing and formatting, so a date written on OK reads back the
     * next time the dialog opens. Locale.US keeps the digits ASCII.
     */
    private static final String FORMAT = "dd.MM.yyyy";

    /**
     * Kept in a field so the OK listener reads the picker's current values.
     */
    private DatePicker datePicker;

    public static BirthDatePickerDialogFragment newInstance(String birthday) {
        Bundle args = new Bundle();
        args.putString(BIRTHDAY, birthday);
        BirthDatePickerDialogFragment fragment = new BirthDatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        rootView.findViewById(R.id.time_picker).setVisibility(View.GONE);
        rootView.findViewById(R.id.slot_spinner).setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        // The latest date allowed is now, so a future birthday cannot be picked.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        // An empty or unreadable text leaves today.
        try {
            // For example, "05.03.1990" moves the picker to 5 March 1990. Calendar.MONTH is
            // zero-based (2 here), just as DatePicker expects.
            calendar.setTime(format.parse(getArguments().getString(BIRTHDAY)));
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // The picker's zero-based month goes straight into Calendar.set, which is
                        // also zero-based. For example, picking 1990, 2, 5 is formatted as
                        // "05.03.1990". The time of day stays at now but is not part of the
                        // output.
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        ((TextView) getActivity().findViewById(R.id.iiko_user_birthday))
                                .setText(format.format(chosen.getTime()));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
