/*
 * An implementer is handed the list position of the choice being added or removed.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Add or remove one choice of a group modifier, by its position in the list.
 */
public interface ChoiceCallback {
    void addChoice(int position);

    void removeChoice(int position);
}
