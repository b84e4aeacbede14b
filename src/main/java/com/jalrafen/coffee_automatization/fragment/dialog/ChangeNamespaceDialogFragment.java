/*
 * The input is pre-filled with the namespace currently selected in ProxyData. OK stores the
 * trimmed text and starts SplashActivity with CLEAR_TOP. It also finishes the host activity, so no
 * screen built for the old company stays open. Cancel changes nothing.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.ProxyData;

/**
 * Switches the company namespace by hand: the typed namespace is selected and the app starts
 * again from the splash screen to load that company.
 */
public class ChangeNamespaceDialogFragment extends DialogFragment {

    public static ChangeNamespaceDialogFragment instance() {
        return new ChangeNamespaceDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_namespace, null);
        final EditText input = (EditText) rootView.findViewById(R.id.change_namespace_input);
        // Pre-filled so the user edits the current namespace instead of typing it all again.
        input.setText(ProxyData.getSelectedCompany(getActivity()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.change_namespace_title))
                .setView(rootView)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed. Nothing checks the result, so an empty
                        // entry is stored as it is.
                        ProxyData.setSelectedCompany(getActivity(), input.getText().toString().trim());
                        Intent splash = new Intent(getActivity(), SplashActivity.class);
                        // If SplashActivity is already in the task, the activities above it are
                        // removed.
                        splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(splash);
                        // The host is finished as well, so Back cannot return to a screen built
                        // for the old company.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
