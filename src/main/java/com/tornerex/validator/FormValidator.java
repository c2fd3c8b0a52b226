/*
 * Maps view ids to validators. validate looks up each id's view under a container, checks the
 * enabled and visible TextViews, and sets or clears their error text. Every registered field is
 * checked even after one fails, so all bad fields show their errors together. The public methods
 * synchronize on this instance.
 */
package com.tornerex.validator;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.tornerex.Config;

public class FormValidator {

    /**
     * Keyed by view id, so a second addValidator call with the same id replaces the earlier
     * validator.
     */
    private final SparseArray<Validator> validators = new SparseArray<>();

    public synchronized boolean validate(Activity activity) {
        return validate(activity.getWindow().getDecorView());
    }

    public synchronized boolean validate(Fragment fragment) {
        // Needs the fragment to have a view at the time of the call, because the result of getView
        // is used directly as the search root.
        return validate(fragment.getView());
    }

    public synchronized boolean validate(View container) {
        boolean valid = true;
        int size = validators.size();

        for (int i = 0; i < size; i++) {
            int id = validators.keyAt(i);
            View view = container.findViewById(id);
            // An id that is not found, or that belongs to a view other than a TextView, is skipped
            // when Config.isDebug() is false and throws when it is true.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Disabled or hidden fields are skipped, so they never make the form fail and keep
                // whatever error they already showed.
                if (textView.isEnabled() && textView.getVisibility() == View.VISIBLE && !validateField(textView, id)) {
                    valid = false;
                }
            } else if (Config.isDebug()) {
                throw new RuntimeException("Validators should only handle TextView");
            }
        }
        return valid;
    }

    private boolean validateField(TextView view, int id) {
        Validator validator = validators.get(id);
        String text = view.getText().toString();

        // Empty text fails only when the field is required. An empty optional field falls through,
        // has its error cleared and passes without calling validate.
        if (TextUtils.isEmpty(text)) {
            if (validator.isRequired()) {
                view.setError(validator.getRequiredMessage());
                return false;
            }
        } else if (!validator.validate(text)) {
            // The invalid message is requested only after validate, which matters for validators
            // such as the expiry one that choose their message during validate.
            view.setError(validator.getInvalidMessage(text));
            return false;
        }
        view.setError(null);
        return true;
    }

    public synchronized void addValidator(int id, Validator validator) {
        validators.put(id, validator);
    }
}
