/*
 * Lets the user pick filter tags with five check boxes, saves the picks to ProxyData when OK is
 * pressed, and then tells the host activity to apply them. The tags set holds the text of each
 * checked box. It is loaded from ProxyData when the dialog is built, and each stored tag re-checks
 * its box. One shared check-change listener keeps the set in step with the boxes after that.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;

import java.util.HashSet;
import java.util.Set;

/**
 * Диалоговое окно для выбора тегов фильтрации
 */

public class ProxyTagDialog extends DialogFragment {

    private Context mContext;
    private CheckBox box1, box2, box3, box4, box5;
    /**
     * The host activity, cast in onCreate; an activity that does not implement
     * ProxyTagDialogListener fails there.
     */
    private ProxyTagDialogListener listener;

    // храним в списке которые включены
    private Set<String> tags;

    public static ProxyTagDialog newInstance() {
        return new ProxyTagDialog();
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        listener = (ProxyTagDialogListener) getActivity();
    }

    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_proxy_tag, null);
        box1 = (CheckBox) view.findViewById(R.id.proxy_tag_online);
        box2 = (CheckBox) view.findViewById(R.id.proxy_tag_24);
        box3 = (CheckBox) view.findViewById(R.id.proxy_tag_free_delivery);
        box4 = (CheckBox) view.findViewById(R.id.proxy_tag_deal);
        box5 = (CheckBox) view.findViewById(R.id.proxy_tag_new);

        // All five boxes share one listener, which keys the set by box text, so box labels and
        // stored tags must match to restore a check.
        box1.setOnCheckedChangeListener(checkBoxListener);
        box2.setOnCheckedChangeListener(checkBoxListener);
        box3.setOnCheckedChangeListener(checkBoxListener);
        box4.setOnCheckedChangeListener(checkBoxListener);
        box5.setOnCheckedChangeListener(checkBoxListener);

        builder.setTitle(R.string.tags);

        builder.setView(view);
        builder.setCancelable(false);
        // Saves first, then notifies. applyTags takes no arguments, so the new tags reach the host
        // only through ProxyData.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ProxyData.setSelectedTagsSet(mContext, tags);
                listener.applyTags();
                for (String s : tags) {
                    System.out.println("Tag: " + s);
                }
            }
        });

        // Must be assigned before checkCache runs, because setChecked fires checkBoxListener, and
        // that listener writes into this set.
        tags = ProxyData.getSelectedTagsSet(mContext);
        // No stored set yet: start empty and leave all boxes unchecked.
        if (tags == null) {
            tags = new HashSet<>();
        } else {
            // проверяем чек боксы есть ли в этих тегах
            for (String s : tags) {
                checkCache(s);
            }
        }

        return builder.create();
    }

    /**
     * Checks every box whose text equals the tag, ignoring case. A tag that matches no box stays
     * in the set without a box and is saved again on OK.
     */
    private void checkCache(String tag) {
        if (box1.getText().toString().equalsIgnoreCase(tag)) {
            box1.setChecked(true);
        }
        if (box2.getText().toString().equalsIgnoreCase(tag)) {
            box2.setChecked(true);
        }
        if (box3.getText().toString().equalsIgnoreCase(tag)) {
            box3.setChecked(true);
        }
        if (box4.getText().toString().equalsIgnoreCase(tag)) {
            box4.setChecked(true);
        }
        if (box5.getText().toString().equalsIgnoreCase(tag)) {
            box5.setChecked(true);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // tags is a Set, so adding a text already present or removing an absent one changes
            // nothing.
            if (isChecked) {
                tags.add(buttonView.getText().toString());
            } else {
                tags.remove(buttonView.getText().toString());
            }
        }
    };


    public interface ProxyTagDialogListener {

        /**
         * После применений тегов
         */
        void applyTags();
    }
}
