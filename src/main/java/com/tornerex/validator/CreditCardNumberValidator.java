/*
 * Validates a card number by stripping whitespace and hyphens, requiring that only digits remain,
 * and then running the Luhn checksum. Both messages come from string resources, and the field is
 * always reported as required.
 */
package com.tornerex.validator;

import android.content.Context;
import android.text.TextUtils;

import com.tornerex.jewelry.R;

public class CreditCardNumberValidator implements Validator {

    private Context context;

    public CreditCardNumberValidator(Context context) {
        this.context = context;
    }

    @Override
    public boolean validate(String input) {
        boolean result = false;

        // Null or empty input fails without reaching either check.
        if (!TextUtils.isEmpty(input)) {
            // Strip whitespace and hyphens
            input = input.trim().replaceAll("\\s+|-", "");

            // The digit check runs first, so passesLuhn only ever sees characters that
            // Character.isDigit accepts.
            if (isAllDigits(input) && passesLuhn(input)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check that the input string contains only digits
     *
     * @param input input string
     * @return boolean indicating whether or not the input string contains only digits
     */
    private boolean isAllDigits(String input) {
        boolean result = false;
        // Returns false at the first non-digit. It also returns false for an empty string.
        if (!TextUtils.isEmpty(input)) {
            for (int i = 0; i < input.length(); i++) {
                if (!Character.isDigit(input.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Walks from the rightmost digit and doubles every second one, subtracting 9 when the double
     * exceeds 9, so 7 becomes 14 and then 5. The number passes when the sum is a multiple of 10.
     * For example, "18" gives 8 + 2 = 10 and passes, while "19" gives 11 and fails.
     */
    private static boolean passesLuhn(String ccNumber) {
        int sum = 0, digit = 0, addend = 0;
        boolean timesTwo = false;

        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            digit = Character.getNumericValue(ccNumber.charAt(i));
            if (timesTwo) {
                addend = digit * 2;
                if (addend > 9) {
                    addend -= 9;
                }
            } else {
                addend = digit;
            }
            sum += addend;
            timesTwo = !timesTwo;
        }

        int modulus = sum % 10;
        return modulus == 0;
    }

    @Override
    public String getInvalidMessage(String input) {
        return context.getString(R.string.invalid_cc_number);
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public String getRequiredMessage() {
        return context.getString(R.string.required_cc_number);
    }

}
