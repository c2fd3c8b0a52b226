/*
 * Accepts input only when all of it matches Android's built-in email address pattern. The messages
 * and the required flag come from BaseValidator.
 */
package com.tornerex.validator;

import android.util.Patterns;

public class EmailValidator extends BaseValidator {

    public EmailValidator(String invalidMessage, boolean required, String requiredMessage) {
        super(invalidMessage, required, requiredMessage);
    }

    @Override
    public boolean validate(String input) {
        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
}
