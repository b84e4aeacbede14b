/*
 * Has one method that takes an Android Intent and answers at once with a String result.
 */
package com.jalrafen.coffee_automatization.callback;

import android.content.Intent;

/**
 * Hands an intent to the host activity; returns the id taken from a deep link, or "".
 */
public interface IOnNewIntent {
    String onNewIntentCallback(Intent intent);
}
