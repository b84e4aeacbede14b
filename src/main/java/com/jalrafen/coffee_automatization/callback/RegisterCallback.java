/*
 * Takes no arguments, so the listener cannot tell success from failure through this call.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told when registration has finished, whether it succeeded or not.
 */
public interface RegisterCallback {
    void userRegistered();
}
