/*
 * The request code tells the listener which permission request was skipped.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a permission was not asked for because its rationale was already shown.
 */
public interface PermissionCallback {
    void onPermissionNotAsked(int requestCode);
}
