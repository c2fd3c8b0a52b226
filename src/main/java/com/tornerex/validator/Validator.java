/*
 * A single field check: implementations judge non-empty text, supply the messages and say whether
 * the field must be filled.
 */
package com.tornerex.validator;

import android.text.TextUtils;

/**
 * Checks one form field. FormValidator calls validate only with non-empty text.
 */
public interface Validator {

    boolean validate(String input);

    String getInvalidMessage(String input);

    boolean isRequired();

    String getRequiredMessage();

    /**
     * The verdict FormValidator gives the same text: empty text is valid only when not required.
     */
    default boolean isValid(String input) {
        // e.g. "" gives true for an optional field and false for a required one, while "a" goes to
        // validate.
        return TextUtils.isEmpty(input) ? !isRequired() : validate(input);
    }
}
