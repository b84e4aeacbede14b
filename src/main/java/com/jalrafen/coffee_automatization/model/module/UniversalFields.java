/*
 * Creates every field view in code rather than from XML. Each view is built from LinearLayouts
 * made by verticalLayout or horizontalLayout, a title TextView from title, and paddings scaled
 * through dp. Each builder takes the field, the stored value as a string and the caller's
 * listener, so the caller keeps the value and this class only puts it into the widgets. The
 * counter keeps its count in a one-element array shared by both of its buttons. The date view
 * keeps a Calendar that each pick updates, so the next pick opens at the last chosen date.
 */
package com.jalrafen.coffee_automatization.model.module;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the view of an extra field by its type: 0 text, 1 number, 2 counter, 3 date, 4 choice,
 * 5 checkbox. Each view shows the field's title and reports what the user enters to the given
 * listener.
 */
public class UniversalFields {

    /**
     * Used both to parse shownValue and to format the picked date, always with Locale.US so the
     * digits and separators do not depend on the device locale.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Reports the counter's new value.
     */
    public interface OnValueChangeListener {
        /**
         * Called with the new count after each minus or plus click that changes it.
         */
        void OnValueChanged(int newValue);
    }

    /**
     * A titled text field (numbers only for type 1) holding value. The EditText has the id
     * editText and ends input with Done.
     */
    public static View getViewWithEditText(Field field, String value, LayoutInflater inflater, TextWatcher textWatcher) {
        // Only the inflater's context is used; nothing is inflated.
        Context context = inflater.getContext();
        LinearLayout layout = verticalLayout(context);
        layout.addView(title(context, field));
        EditText editText = new EditText(context);
        editText.setId(R.id.editText);
        // Single line together with IME_ACTION_DONE makes the keyboard offer Done instead of
        // inserting a new line.
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Any type other than 1 gets plain text input, including types this builder is not meant
        // for.
        if (field.getType() == 1) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The text is set before the watcher is added, so the initial value does not reach
        // textWatcher; every later edit does.
        editText.setText(value);
        editText.addTextChangedListener(textWatcher);
        layout.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * A titled counter starting at value. Minus and plus change it by one (never below 1),
     * report the new value to valueChangeListener and then call their own listener.
     */
    public static View getViewWithPlusMinus(Field field, String value, LayoutInflater inflater,
                                            final View.OnClickListener minusListener,
                                            final View.OnClickListener plusListener,
                                            final OnValueChangeListener valueChangeListener) {
        Context context = inflater.getContext();
        LinearLayout layout = horizontalLayout(context);
        // Zero width with weight 1 lets the title take whatever room the buttons and the count
        // leave.
        layout.addView(title(context, field), new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // A one-element array lets both anonymous listeners change the same count. parse turns a
        // null or non-numeric value into 1: "3" starts at 3, while "" or "abc" start at 1. A value
        // of "0" starts at 0, and minus then never changes it.
        final int[] count = {parse(value)};
        final TextView countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        // Two ems of minimum width keep the count from shifting the buttons as it goes from one
        // digit to two.
        countView.setMinEms(2);
        countView.setText(String.valueOf(count[0]));

        Button minus = new Button(context);
        minus.setText("−");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 or below, the count stays and valueChangeListener is not called.
                // minusListener still runs, so it also fires on clicks that change nothing.
                if (count[0] > 1) {
                    count[0]--;
                    countView.setText(String.valueOf(count[0]));
                    // valueChangeListener is called without a null check, unlike the two click
                    // listeners, so it must be given.
                    valueChangeListener.OnValueChanged(count[0]);
                }
                if (minusListener != null) {
                    minusListener.onClick(v);
                }
            }
        });
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper limit. A click at 3 shows 4, and valueChangeListener gets 4
                // before plusListener runs.
                count[0]++;
                countView.setText(String.valueOf(count[0]));
                valueChangeListener.OnValueChanged(count[0]);
                if (plusListener != null) {
                    plusListener.onClick(v);
                }
            }
        });
        // The order of adding gives the row: title, minus, count, plus.
        layout.addView(minus);
        layout.addView(countView);
        layout.addView(plus);
        return layout;
    }

    /**
     * A titled date shown as shownValue. A tap opens a date picker at that date (today when it
     * is not a "yyyy-MM-dd" date); the picked date is shown as "yyyy-MM-dd" and reported to
     * listener.
     */
    public static View getViewWithDatePicker(final Context context, Field field, LayoutInflater inflater,
                                             String shownValue,
                                             final DatePickerDialog.OnDateSetListener listener) {
        // Unlike the text and checkbox builders, this one uses the context argument directly, and
        // inflater goes unused.
        LinearLayout layout = verticalLayout(context);
        layout.addView(title(context, field));
        final TextView dateView = new TextView(context);
        dateView.setText(shownValue);
        dateView.setPadding(0, dp(context, 8), 0, dp(context, 8));
        // Starts at the current date and time, and a shownValue in yyyy-MM-dd form then replaces
        // it. This calendar is captured by the click listener and stays with the view.
        final Calendar calendar = Calendar.getInstance();
        try {
            // The catch covers both text that is not a date and a null shownValue. Either way, the
            // calendar keeps today.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(shownValue));
        } catch (ParseException | NullPointerException e) {
            // Not a date yet: the picker opens at today.
        }
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the calendar's current fields. After a pick these are the
                // last chosen date, because the same calendar is updated on every pick.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day change. month is 0-based as in Calendar, so the
                        // formatted MM shows it plus one: month 0 becomes "01".
                        calendar.set(year, month, dayOfMonth);
                        dateView.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime()));
                        // listener gets the picker's raw values, with the month still 0-based, and
                        // is called only after the shown text has been updated.
                        listener.onDateSet(view, year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        layout.addView(dateView);
        return layout;
    }

    /**
     * A titled spinner over the field's variants with selectedVariant selected (the first
     * variant when it is not among them).
     */
    public static View getViewWithChoices(Context context, Field field, LayoutInflater inflater,
                                          AdapterView.OnItemSelectedListener listener, String selectedVariant) {
        LinearLayout layout = verticalLayout(context);
        layout.addView(title(context, field));
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, field.getOptions().getVariants());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf compares with equals, so the stored value must match a variant exactly. With
        // variants [S, M, L], "M" selects 1, while "XL" or null give -1, which Math.max turns into
        // 0. The selection is set without animation and before the listener is attached.
        int position = field.getOptions().getVariants().indexOf(selectedVariant);
        spinner.setSelection(Math.max(position, 0), false);
        spinner.setOnItemSelectedListener(listener);
        layout.addView(spinner);
        return layout;
    }

    /**
     * A checkbox titled with the field, unchecked.
     */
    public static View getViewWithCheckbox(Field field, LayoutInflater inflater,
                                           CompoundButton.OnCheckedChangeListener listener) {
        // Delegates with "0", which is not "1", so the box starts unchecked.
        return getViewWithCheckbox(field, inflater, listener, "0");
    }

    /**
     * A checkbox titled with the field, checked when checked is "1".
     */
    public static View getViewWithCheckbox(Field field, LayoutInflater inflater,
                                           CompoundButton.OnCheckedChangeListener listener, String checked) {
        Context context = inflater.getContext();
        CheckBox checkBox = new CheckBox(context);
        // There is no separate title view or wrapping layout here: the field title is the
        // checkbox's own text.
        checkBox.setText(field.getTitle());
        // Only the exact string "1" checks the box; "true", null or anything else leave it
        // unchecked. The state is set before the listener is attached, so the initial state is not
        // reported.
        checkBox.setChecked("1".equals(checked));
        checkBox.setOnCheckedChangeListener(listener);
        return checkBox;
    }

    /**
     * Falls back to 1, the counter's floor, when value is null or not an integer, such as "" or
     * "2.5". Negative numbers like "-3" parse as they are.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static LinearLayout verticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Four dp of padding above and below, and none at the sides.
        layout.setPadding(0, dp(context, 4), 0, dp(context, 4));
        return layout;
    }

    private static LinearLayout horizontalLayout(Context context) {
        // Reuses verticalLayout for its params and padding, then switches to horizontal with the
        // children centred vertically.
        LinearLayout layout = verticalLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private static TextView title(Context context, Field field) {
        TextView title = new TextView(context);
        title.setText(field.getTitle());
        return title;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels by the screen density, truncating the result: 8 dp at density 1.5
        // gives 12 px, and at 2.625 gives 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
