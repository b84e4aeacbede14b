/*
 * Per-character check for a decoro input mask slot; the constructor sets which alphabets are
 * allowed.
 */
package com.jalrafen.coffee_automatization.util;

import ru.tinkoff.decoro.slots.Slot;

/**
 * Mask slot validator that accepts letters: Latin ones when supportsEnglish, Cyrillic ones when
 * supportsRussian.
 */
public class LetterValidator implements Slot.SlotValidator {
    private final boolean supportsEnglish;
    private final boolean supportsRussian;

    public LetterValidator(boolean supportsEnglish, boolean supportsRussian) {
        this.supportsEnglish = supportsEnglish;
        this.supportsRussian = supportsRussian;
    }

    @Override
    public boolean validate(char value) {
        // ё and Ё lie outside the а–я and А–Я code ranges, so they are listed on their own. With
        // both flags false, every character is refused.
        return (supportsEnglish && ((value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z')))
                || (supportsRussian && ((value >= 'а' && value <= 'я') || (value >= 'А' && value <= 'Я')
                || value == 'ё' || value == 'Ё'));
    }
}
