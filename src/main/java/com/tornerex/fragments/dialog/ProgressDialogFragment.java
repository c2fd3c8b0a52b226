/*
 * Shows a ProgressDialog with an optional title and message, configured through a Builder whose
 * button setters all throw. The Builder writes its settings into a Bundle in toBundle. showDialog
 * creates the fragment from that Bundle, dismisses any dialog already under the same tag and shows
 * the new one. On the fragment side, onCreate reads the cancelable flag back and onCreateView
 * applies it with setCancelable.
 */
package com.tornerex.fragments.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.utils.DialogUtils;

public class ProgressDialogFragment extends AlertDialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();

    /**
     * The class-name prefix keeps this key apart from other keys that the builders write into the
     * same argument Bundle.
     */
    private static final String CANCELABLE_ARG_KEY = TAG + ".arg.cancelable";

    /**
     * Builder.toBundle always writes this flag, defaulting to true, so the false fallback in
     * onCreate only applies to arguments built some other way.
     */
    private boolean cancelable;

    private static ProgressDialogFragment newInstance(Bundle args) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        cancelable = args.getBoolean(CANCELABLE_ARG_KEY, false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // message and title are inherited fields. A null or empty value skips its setter, so the
        // dialog then shows no title or no message text.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }

        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }

        // Touching outside never cancels, even when cancelable is true. Only the back key is
        // governed by setCancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The flag read in onCreate is applied here, after the base view creation.
        setCancelable(cancelable);
        return result;
    }

    public static final Builder newBuilder() {
        return new Builder();
    }

    /**
     * Starts a Builder with the message taken from a string resource. The caller still chains
     * settings and calls show or showDialog.
     */
    public static final ProgressDialogFragment.Builder withMessage(@StringRes int messageResId) {
        ProgressDialogFragment.Builder builder = newBuilder();
        builder.setMessageResId(messageResId);
        return builder;
    }

    public static class Builder extends AlertDialogFragment.Builder {

        /**
         * A fresh Builder makes a cancelable dialog unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        private Builder() {
            super();
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each of the six button setters throws NoSuchMethodError, so a caller that sets button
         * text fails at runtime. onCreateDialog adds no buttons.
         */
        @Override
        public AlertDialogFragment.Builder setPositiveBtnText(String positiveBtnText) {
            throw new NoSuchMethodError();
        }

        @Override
        public AlertDialogFragment.Builder setPositiveBtnTextResId(int positiveBtnTextResId) {
            throw new NoSuchMethodError();
        }

        @Override
        public AlertDialogFragment.Builder setNeutralBtnText(String neutralBtnText) {
            throw new NoSuchMethodError();
        }

        @Override
        public AlertDialogFragment.Builder setNeutralBtnTextResId(int neutralBtnTextResId) {
            throw new NoSuchMethodError();
        }

        @Override
        public AlertDialogFragment.Builder setNegativeBtnText(String negativeBtnText) {
            throw new NoSuchMethodError();
        }

        @Override
        public AlertDialogFragment.Builder setNegativeBtnTextResId(int negativeBtnTextResId) {
            throw new NoSuchMethodError();
        }

        @Override
        public Bundle toBundle() {
            // Keeps everything the base Builder wrote and adds the cancelable flag under this
            // class's key.
            Bundle parent = super.toBundle();
            parent.putBoolean(ProgressDialogFragment.CANCELABLE_ARG_KEY, cancelable);
            return parent;
        }

        @Override
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            return showDialog(fm, tag);
        }

        /**
         * Returns null and shows nothing when the manager is null or destroyed. Otherwise it
         * returns the fragment it showed.
         */
        public ProgressDialogFragment showDialog(FragmentManager fragmentManager, String tag) {
            ProgressDialogFragment result = null;

            if (fragmentManager != null) {
                if (!fragmentManager.isDestroyed()) {
                    result = newInstance(toBundle());
                    // Runs before show, so whatever is already registered under tag is dealt with
                    // before the new fragment is added with that tag.
                    DialogUtils.dismissExistingDialog(fragmentManager, tag);
                    result.show(fragmentManager, tag);
                }
            }
            return result;
        }
    }
}
