/*
 * Takes no arguments, so the listener must reread the modifier state itself.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a modifier choice has changed.
 */
public interface ModifierCallback {
    void updateModifier();
}
