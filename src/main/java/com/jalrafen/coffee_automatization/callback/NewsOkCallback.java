/*
 * A single notification method with no arguments, called once the news has been acknowledged.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told when the user has confirmed the news.
 */
public interface NewsOkCallback {
    void onOkPressed();
}
