/*
 * Builds an alert dialog around the phone stored in UserData. The callbacks are plain fields set
 * after newInstance. They are read when the dialog is created or clicked, so they must be set
 * before show. Being fields rather than arguments, they are not restored if the system recreates
 * the dialog.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

/**
 * Offers to confirm the stored phone number by SMS. "Confirm" hands the phone to the SMS callback.
 * When a send-order callback is set, the other button places the order without confirming;
 * otherwise it only closes the dialog.
 */
public class AskToConfirmDialogFragment extends DialogFragment {

    /**
     * Set through setOnPhoneConfirm. The confirm button calls it directly, so it must be set
     * before the dialog opens.
     */
    private SendSMSCallback sendSMSCallback;
    /**
     * Optional. Whether it is null decides which negative button the dialog gets.
     */
    private SendCheckOrderCallback sendCheckOrderCallback;

    public static AskToConfirmDialogFragment newInstance() {
        return new AskToConfirmDialogFragment();
    }

    public void setOnPhoneConfirm(SendSMSCallback sendSMSCallback) {
        this.sendSMSCallback = sendSMSCallback;
    }

    public void setOnSendCheckOrder(SendCheckOrderCallback sendCheckOrderCallback) {
        this.sendCheckOrderCallback = sendCheckOrderCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The phone is read once, so the message and the callback both get the same value.
        final String phone = UserData.getUserPhone(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.confirm_phone_title))
                // The stored phone is digits only, e.g. "79123456789" is shown as "+79123456789".
                .setMessage(getString(R.string.confirm_phone_message, "+" + phone))
                .setPositiveButton(getString(R.string.confirm_phone_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives the stored digits without the "+" that the message
                        // adds.
                        sendSMSCallback.onSMSSend(phone);
                    }
                });

        // This is decided in onCreateDialog, so setOnSendCheckOrder only has an effect if it is
        // called before the dialog is created.
        if (sendCheckOrderCallback != null) {
            builder.setNegativeButton(getString(R.string.confirm_phone_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCheckOrderCallback.sendCheckOrder();
                }
            });
        } else {
            // A null listener means this button only closes the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);
        }
        return builder.create();
    }

    public interface SendSMSCallback {
        void onSMSSend(String phone);
    }

    public interface SendCheckOrderCallback {
        void sendCheckOrder();
    }
}
