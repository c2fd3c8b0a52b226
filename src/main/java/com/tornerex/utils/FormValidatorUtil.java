/*
 * Builds Validator instances for form fields, with messages from string resources read through the
 * application context. Each factory passes a required flag that decides the verdict for empty
 * input; non-empty input is checked by EmailValidator or by a regular expression.
 */
package com.tornerex.utils;

import android.content.Context;

import com.tornerex.application.TornerexApplication;
import com.tornerex.jewelry.R;
import com.tornerex.validator.EmailValidator;
import com.tornerex.validator.RegExValidator;
import com.tornerex.validator.Validator;

/**
 * The validators of the sign-in, profile, address and card forms, with their messages.
 */
public final class FormValidatorUtil {

    /**
     * Anything but blanks.
     */
    private static final String NOT_BLANK = "(?s).*\\S.*";

    /**
     * The same bounds the embedded sign-in form states.
     */
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final int PASSWORD_MAX_LENGTH = 40;

    private FormValidatorUtil() {
    }

    private static String requiredMessage() {
        return TornerexApplication.getAppContext().getString(R.string.validator_required_field_error);
    }

    public static Validator getEmailValidator(boolean required) {
        return new EmailValidator(TornerexApplication.getAppContext().getString(R.string.invalid_email), required,
                requiredMessage());
    }

    public static Validator createEmailValidator(boolean required) {
        return getEmailValidator(required);
    }

    public static Validator getNameValidator(boolean required) {
        // Text of only blanks fails with the same required-field message as empty text, since it
        // counts as nothing entered.
        return new RegExValidator(NOT_BLANK, requiredMessage(), required, requiredMessage());
    }

    public static Validator getPasswordValidator(boolean required) {
        Context context = TornerexApplication.getAppContext();
        // The pattern allows 4 to 40 characters of any kind, with (?s) letting line breaks count;
        // the same bounds are formatted into the message.
        return new RegExValidator("(?s).{" + PASSWORD_MIN_LENGTH + "," + PASSWORD_MAX_LENGTH + "}",
                context.getString(R.string.password_length_must_be_between_min_and_max, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH),
                required, requiredMessage());
    }

    public static Validator required() {
        // A required non-blank check, shared by fields that need no other format.
        return getNameValidator(true);
    }

    /**
     * Required only: postal codes differ by country, and the card's processor checks the code
     * against the card.
     */
    public static Validator zipCodeValidator() {
        return required();
    }
}
