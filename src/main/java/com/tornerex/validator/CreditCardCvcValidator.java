/*
 * Checks a CVC by writing it into the Stripe Card given at construction and asking that card to
 * validate it. Both messages come from string resources, and the field is always reported as
 * required.
 */
package com.tornerex.validator;

import android.content.Context;

import com.stripe.android.model.Card;
import com.tornerex.jewelry.R;

public class CreditCardCvcValidator implements Validator {

    private Card card;
    private Context context;

    public CreditCardCvcValidator(Context context, Card card) {
        this.card = card;
        this.context = context;
    }

    @Override
    public boolean validate(String input) {
        // This changes the shared Card object, so anything else holding the same Card sees the
        // last CVC passed here.
        card.setCVC(input);
        return card.validateCVC();
    }

    @Override
    public String getInvalidMessage(String input) {
        return context.getString(R.string.invalid_cvv);
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public String getRequiredMessage() {
        return context.getString(R.string.required_cvc);
    }
}
