/*
 * Shows the share title and description stored in CompanyData in a two-button dialog; the share
 * button builds an ACTION_SEND intent and hands it to the system chooser. The title falls back to
 * a string resource only on the dialog itself. The intent's subject is the stored title even when
 * that is empty. Whether the picture is attached is decided when the button is tapped, by checking
 * for the private file.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import java.io.File;

/**
 * Invites friends: shows the company's share title and text, and "Share" sends the text with the
 * share link through any app the user picks. The share picture goes along when it has been
 * downloaded; the app's own provider serves it.
 */
public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final String title = CompanyData.getShareTitle(context);
        final String description = CompanyData.getShareDescription(context);

        return new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.share_title) : title)
                .setMessage(description)
                .setPositiveButton(getString(R.string.share_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, title, description);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }

    private void share(Context context, String title, String description) {
        String url = CompanyData.getShareUrl(context);
        // Without a URL only the description is sent. Otherwise the two are joined by one space,
        // e.g. "Try us" and the URL become "Try us", a space, then the URL.
        String text = TextUtils.isEmpty(url) ? description : description + " " + url;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // getDir gives the app's private directory of that name. The file name must match the path
        // in the content URI below, which resolves through the authority made of the package name
        // plus ".share".
        File picture = new File(context.getDir("share_pic", Context.MODE_PRIVATE), "share_pic.jpg");
        if (picture.exists()) {
            // The MIME type follows the attachment: image/jpeg when the stream is added,
            // text/plain otherwise.
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://" + context.getPackageName() + ".share/share_pic.jpg"));
        } else {
            intent.setType("text/plain");
        }
        // The chooser's title is always the default share-title string, not the company's title.
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }
}
