/*
 * Fragments call these to swap the shown fragment, optionally adding it to the back stack, to
 * refresh the floating button, and to show snackbars against the activity's root view. The
 * two-argument overload leaves arrowMode to the implementer.
 */
package com.jalrafen.coffee_automatization.callback;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * What fragments ask of the activity that hosts them.
 */
public interface MaterialFragmentActivityCallback {
    void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack);

    void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack, boolean arrowMode);

    void updateFloatingButton(Boolean withAnimation);

    View getRootView();

    void showSnackbar(Snackbar snackbar);
}
