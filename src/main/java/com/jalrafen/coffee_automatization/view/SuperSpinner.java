/*
 * Wraps the client's selection listener so the spinner can tell whether a selection was reported
 * while setSelection ran. Both setSelection overloads note whether the position was already
 * selected, clear the flag and call the superclass. If the position was unchanged and no report
 * came, they call the listener themselves through notifyItemSelected. The flag is shared state, so
 * this works only while the wrapping listener is the one installed.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * A spinner that reports a selection even when the position already selected is chosen again. A
 * plain spinner stays silent then, so picking the same row twice could not reopen what the row
 * opens.
 */
public class SuperSpinner extends AppCompatSpinner {

    /**
     * Set when the listener hears a selection, so a re-selection is reported only when the
     * spinner itself did not already report it.
     */
    private boolean selectionReported;

    public SuperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // A null listener is installed as is, so removing the listener also drops the wrapper.
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionReported = true;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Also reached when the user picks a row in the drop-down.
     */
    @Override
    public void setSelection(int position) {
        // Read before the superclass call, which may move the selection.
        boolean sameSelected = position == getSelectedItemPosition();
        // Cleared just before the call, so only a report made during it counts.
        selectionReported = false;
        super.setSelection(position);
        if (sameSelected && !selectionReported) {
            notifyItemSelected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        selectionReported = false;
        super.setSelection(position, animate);
        if (sameSelected && !selectionReported) {
            notifyItemSelected(position);
        }
    }

    /**
     * Calls the listener directly, as the spinner itself would for a changed selection.
     */
    private void notifyItemSelected(int position) {
        // Returns the wrapper installed above, so this call also sets selectionReported.
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
