/*
 * Validates input against a regular expression held as a string. The pattern is compiled on every
 * validate call, and matches requires the whole input to match, not just part of it.
 */
package com.tornerex.validator;

import java.util.regex.Pattern;

public class RegExValidator extends BaseValidator {

    private final String pattern;

    public RegExValidator(String pattern, String invalidMessage, boolean required, String requiredMessage) {
        super(invalidMessage, required, requiredMessage);
        this.pattern = pattern;
    }

    @Override
    public boolean validate(String input) {
        Pattern p = Pattern.compile(pattern);
        return p.matcher(input).matches();
    }
}
