/*
 * Holds the three fixed values a validator reports, which are the invalid message, the required
 * flag and the required message. Subclasses then only supply validate, and getInvalidMessage
 * returns the same text whatever input it is given.
 */
package com.tornerex.validator;

public abstract class BaseValidator implements Validator {
    private String invalidMessage;
    private boolean required;
    private String requiredMessage;

    public BaseValidator(String invalidMessage, boolean required, String requiredMessage) {
        this.required = required;
        this.invalidMessage = invalidMessage;
        this.requiredMessage = requiredMessage;
    }

    @Override
    public String getInvalidMessage(String input) {
        return invalidMessage;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getRequiredMessage() {
        return requiredMessage;
    }
}
