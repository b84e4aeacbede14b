/*
 * The time and the flag come in one call, so a listener checks asap and the -1 marker before using
 * the time.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * A picked time in milliseconds (-1 when a slot was picked), or asap for as soon as possible.
 */
public interface TimeSetCallback {
    void timeSet(long timeMillis, boolean asap);
}
