/*
 * Gives the support AlertDialog a public constructor that takes only a context and passes it on to
 * the superclass.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog that can be built directly, without a Builder: the support AlertDialog's own
 * constructors are protected.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
