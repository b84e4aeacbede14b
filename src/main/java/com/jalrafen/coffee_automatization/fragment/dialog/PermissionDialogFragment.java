/*
 * Shows a dialog that explains why permissions are needed and, when the user agrees, hands the
 * stored permissions and request code back so the host can ask again. The explanation comes in as
 * a fragment argument from instance() and is read in onCreate. setCallback supplies the listener,
 * the permissions and the request code, and must run before the positive button is pressed,
 * because that click reads all three.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

/**
 * Диалог с объяснением, зачем нужны разрешения, перед их повторным запросом
 */
@SuppressLint("ValidFragment")
public class PermissionDialogFragment extends DialogFragment {

    public static final String TAG = "permission-dialog-fragment-tag";

    /**
     * Argument key under which instance() stores the explanation text.
     */
    private static final String REASON = "reason";
    private String reason; // объяснение причины запроса разрешений

    private IAskPermission callback;

    private AlertDialog mDialog;
    private String[] permissions; // для передачи повторно
    private int requestCode; // для передачи повторно

    public static PermissionDialogFragment instance(String reason) {
        Bundle args = new Bundle();
        args.putString(REASON, reason);
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the fragment to be made by instance(), which is what puts the argument bundle in
        // place.
        reason = getArguments().getString(REASON);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        mDialog = new AlertDialog.Builder(getActivity()).create();

        View customView =
                getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_permission_reason, null);

        TextView title = (TextView) customView.findViewById(R.id.permission_dialog_title);
        TextView description = (TextView) customView.findViewById(R.id.permission_dialog_description);

        title.setText(getString(R.string.permission_please));
        // Shows reason, read from the arguments in onCreate, or a value set through setReason
        // before the dialog is built.
        description.setText(getReason());

        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.give_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes back exactly what setCallback stored, so the host can repeat its
                        // request with the same request code.
                        callback.retryAskPermission(permissions, requestCode);
                        dialog.dismiss();
                    }
                });

        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.noOrderButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing only closes the dialog; the callback is not told.
                        dialog.dismiss();
                    }
                });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling by back or an outside tap also just closes, the same as refusing.
                dialog.dismiss();
            }
        });

        mDialog.setView(customView);
        mDialog.setCancelable(true);
        return mDialog;
    }

    /**
     * Stores what the positive button later hands back; nothing is checked here.
     */
    public void setCallback(IAskPermission callback, String[] permissions, int requestCode) {
        this.callback = callback;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void retryAskPermission() {

    }

    public interface IAskPermission {

        void retryAskPermission(String[] permissions, int requestCode);
    }
}
