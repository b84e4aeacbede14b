/*
 * Shows a dialog with a text field for an error report. On Send, it passes the text to an
 * ErrorReportRequest and adds that request to the shared Volley queue. The context taken in
 * onCreate builds both the dialog and the request.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ErrorReportRequest;

public class ReportDialogFragment extends DialogFragment {

    public static final String TAG = "report-dialog-fragment-tag";

    private Context context;

    // сообщение от клиента
    private String message;

    public static ReportDialogFragment instance() {
        return new ReportDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The layout is given by resource id, so its views exist only inside the shown dialog and
        // are looked up through getDialog() at click time.
        return new AlertDialog.Builder(context)
                .setView(R.layout.dialog_report)
                .setTitle(getString(R.string.report_error))
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.send),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The text is sent as typed, even when empty, and is also kept in message.
                        message = ((EditText) getDialog()
                                .findViewById(R.id.dialog_report_message))
                                .getText().toString();

                        VolleyRequestQueue.getInstance(context)
                                .add(new ErrorReportRequest(context, message));
                    }
                })
                .create();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
