/*
 * A dialog with a title, a message and up to three buttons, built on a custom layout and
 * configured only through Builder, which turns its settings into an arguments Bundle. onAttach
 * records the inflater and possibly the listener, onCreate reads the arguments (resource ids win
 * over plain text), onCreateDialog inflates and binds the layout, and onActivityCreated fills in
 * the views. A button click is forwarded to the AlertDialogListener, and then the dialog dismisses
 * itself while allowing state loss.
 */
package com.tornerex.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.tornerex.jewelry.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.Logger;

public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = AlertDialogFragment.class.getName();

    /**
     * Argument keys carry the class name as a prefix so they cannot clash with other entries in a
     * Bundle.
     */
    protected static final String ARG_TITLE = TAG + ".arg.title";
    protected static final String ARG_MESSAGE = TAG + ".arg.message";
    protected static final String ARG_CANCELABLE = TAG + ".arg.cancelable";
    protected static final String ARG_TITLE_RES_ID = TAG + ".arg.titleResId";
    protected static final String ARG_MESSAGE_RES_ID = TAG + ".arg.messageResId";
    protected static final String ARG_NEUTRAL_BTN_TEXT = TAG + ".arg.neutralBtnText";
    protected static final String ARG_POSITIVE_BTN_TEXT = TAG + ".arg.positiveBtnText";
    protected static final String ARG_NEGATIVE_BTN_TEXT = TAG + ".arg.negativeBtnText";
    protected static final String ARG_NEUTRAL_BTN_TEXT_RES_ID = TAG + ".arg.neutralBtnTextResId";
    protected static final String ARG_POSITIVE_BTN_TEXT_RES_ID = TAG + ".arg.positiveBtnTextResId";
    protected static final String ARG_NEGATIVE_BTN_TEXT_RES_ID = TAG + ".arg.negativeBtnTextResId";

    /**
     * Set in onAttach; onCreateDialog uses it, so it relies on attach happening before dialog
     * creation.
     */
    protected LayoutInflater inflater;

    protected String title;
    protected String message;

    protected String neutralBtnText;
    protected String positiveBtnText;
    protected String negativeBtnText;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.divider)
    View mDivider;

    @BindView(R.id.message)
    TextView mMessageView;

    /**
     * The three buttons are optional in the layout; the binding leaves a field null and attaches
     * no click handler when its view is absent.
     */
    @Nullable
    @BindView(R.id.neutral_btn)
    Button mNeutralBtn;

    @Nullable
    @BindView(R.id.positive_btn)
    Button mPositiveBtn;

    @Nullable
    @BindView(R.id.negative_btn)
    Button mNegativeBtn;

    /**
     * Comes from the host activity in onAttach or from setListener, and is cleared in onDetach;
     * when it is null, clicks only dismiss the dialog.
     */
    private AlertDialogListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Defaults to true through the argument default, but stays false when the fragment has no
     * arguments at all.
     */
    private boolean cancelable;

    protected View rootView;

    /**
     * Private, so instances with arguments come only through Builder.show.
     */
    private static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A resource id takes priority over plain text; title and message become null when
            // neither key is present, and each button text stays null.
            if(args.containsKey(ARG_TITLE_RES_ID)) {
                title = getString(args.getInt(ARG_TITLE_RES_ID));
            } else  {
                title = args.getString(ARG_TITLE);
            }
            if(args.containsKey(ARG_MESSAGE_RES_ID)) {
                message = getString(args.getInt(ARG_MESSAGE_RES_ID));
            } else  {
                message = args.getString(ARG_MESSAGE);
            }
            if(args.containsKey(ARG_NEUTRAL_BTN_TEXT_RES_ID)) {
                neutralBtnText = getString(args.getInt(ARG_NEUTRAL_BTN_TEXT_RES_ID));
            } else if(args.containsKey(ARG_NEUTRAL_BTN_TEXT)){
                neutralBtnText = args.getString(ARG_NEUTRAL_BTN_TEXT);
            }
            if(args.containsKey(ARG_POSITIVE_BTN_TEXT_RES_ID)) {
                positiveBtnText = getString(args.getInt(ARG_POSITIVE_BTN_TEXT_RES_ID));
            } else  if(args.containsKey(ARG_POSITIVE_BTN_TEXT)){
                positiveBtnText = args.getString(ARG_POSITIVE_BTN_TEXT);
            }
            if(args.containsKey(ARG_NEGATIVE_BTN_TEXT_RES_ID)) {
                negativeBtnText = getString(args.getInt(ARG_NEGATIVE_BTN_TEXT_RES_ID));
            } else  if(args.containsKey(ARG_NEGATIVE_BTN_TEXT)){
                negativeBtnText = args.getString(ARG_NEGATIVE_BTN_TEXT);
            }

            // A missing key means cancelable; Builder.toBundle always writes this key.
            cancelable = args.getBoolean(ARG_CANCELABLE, true);
        } else {
            Logger.e("No arguments when creating dialog");
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        rootView = inflater.inflate(R.layout.fragment_dialog_alert, null, false);

        ButterKnife.bind(this, rootView);
        builder.setView(rootView);

        // Cancelability is applied to the builder, the fragment and the dialog alike, while
        // touching outside never cancels, even for a cancelable dialog.
        builder.setCancelable(cancelable);

        Dialog dialog = builder.create();
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty title hides the title and the divider; an empty message hides the divider as
        // well, so the divider shows only when both texts are present.
        if (mTitleView != null && !TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else if (mTitleView != null) {
            mDivider.setVisibility(View.GONE);
            mTitleView.setVisibility(View.GONE);
        }

        if (mMessageView != null && !TextUtils.isEmpty(message)) {
            mMessageView.setText(message);
        } else if (mMessageView != null) {
            mDivider.setVisibility(View.GONE);
            mMessageView.setVisibility(View.GONE);
        }

        // A button gets text and is made visible only when its text is non-empty; otherwise it
        // keeps the visibility set in the layout.
        if(mNeutralBtn != null && !TextUtils.isEmpty(neutralBtnText)) {
            mNeutralBtn.setText(neutralBtnText);
            mNeutralBtn.setVisibility(View.VISIBLE);
        }

        if(mPositiveBtn != null && !TextUtils.isEmpty(positiveBtnText)) {
            mPositiveBtn.setText(positiveBtnText);
            mPositiveBtn.setVisibility(View.VISIBLE);
        }

        if(mNegativeBtn != null && !TextUtils.isEmpty(negativeBtnText)) {
            mNegativeBtn.setText(negativeBtnText);
            mNegativeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // When the activity implements the interface, it replaces any listener given earlier
        // through setListener, so setListener must be called after attach to take effect.
        if (activity instanceof AlertDialogListener) {
            listener = (AlertDialogListener) activity;
        } else {
            Logger.w("May should implement AlertDialogListener");
        }

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null) {
            // Runs after the framework's own dismiss handling, for every dismissal, including
            // cancel and button clicks.
            dismissListener.onDismiss(dialog);
        }
    }


    @OnClick
    @Optional
    protected void onDialogPositiveClick(){
        if (listener != null) {
            listener.onDialogPositiveClick();
        }

        // Dismissing while allowing state loss keeps a click that arrives after
        // onSaveInstanceState from throwing.
        dismissAllowingStateLoss();
    }

    @OnClick
    @Optional
    protected void onDialogNegativeClick(){
        if (listener != null) {
            listener.onDialogNegativeClick();
        }

        dismissAllowingStateLoss();
    }

    @OnClick
    @Optional
    protected void onDialogNeutralClick(){
        if (listener != null) {
            listener.onDialogNeutralClick();
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        // Dropping the listener keeps a detached dialog from holding on to its activity.
        listener = null;

        super.onDetach();
    }

    /**
     * Button callbacks, called before the dialog dismisses itself.
     */
    public interface AlertDialogListener {
        void onDialogPositiveClick();
        void onDialogNegativeClick();
        void onDialogNeutralClick();
    }

    /*
    Reports a state-loss error instead of crashing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // When the exception is caught the dialog is not added, but Builder.show still returns the
        // instance.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException exception) {
            AnalyticsUtil.reportException(exception);
        }
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builderWithResIds(int titleResId, int messageResId) {
        return new Builder(titleResId, messageResId);
    }

    public static Builder builderWithText(String title, String message) {
        return new Builder(title, message);
    }

    /**
     * Title and message use a null Integer for an unset resource id; buttons use -1, so -1 itself
     * can never be used as a button resource id.
     */
    public static class Builder {
        private Integer titleResId, messageResId;
        private String title, message;
        private String neutralBtnText,
                       positiveBtnText,
                       negativeBtnText;
        private int neutralBtnTextResId = -1,
                    positiveBtnTextResId = -1,
                    negativeBtnTextResId = -1;
        private boolean cancelable = true;

        protected Builder() {}

        public Builder(int titleResId, int messageResId) {
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        public Builder(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setNeutralBtnText(String neutralBtnText) {
            this.neutralBtnText = neutralBtnText;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setNeutralBtnTextResId(int stringResId) {
            this.neutralBtnTextResId = stringResId;
            return this;
        }

        public Builder setPositiveBtnTextResId(int stringResId) {
            this.positiveBtnTextResId = stringResId;
            return this;
        }

        public Builder setNegativeBtnTextResId(int stringResId) {
            this.negativeBtnTextResId = stringResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Title and message may carry both a resource id and text, and onCreate then uses the id.
         * For each button the resource id wins, and text is written only when it is non-empty.
         */
        public Bundle toBundle () {
            Bundle args = new Bundle();

            if (titleResId != null) {
                args.putInt(ARG_TITLE_RES_ID, titleResId);
            }
            if (messageResId != null) {
                args.putInt(ARG_MESSAGE_RES_ID, messageResId);
            }
            if (title != null) {
                args.putString(ARG_TITLE, title);
            }
            if (message != null) {
                args.putString(ARG_MESSAGE, message);
            }
            if(neutralBtnTextResId != -1){
                args.putInt(ARG_NEUTRAL_BTN_TEXT_RES_ID, neutralBtnTextResId);
            } else if(!TextUtils.isEmpty(neutralBtnText)){
                args.putString(ARG_NEUTRAL_BTN_TEXT, neutralBtnText);
            }
            if(positiveBtnTextResId != -1){
                args.putInt(ARG_POSITIVE_BTN_TEXT_RES_ID, positiveBtnTextResId);
            } else if(!TextUtils.isEmpty(positiveBtnText)){
                args.putString(ARG_POSITIVE_BTN_TEXT, positiveBtnText);
            }
            if(negativeBtnTextResId != -1){
                args.putInt(ARG_NEGATIVE_BTN_TEXT_RES_ID, negativeBtnTextResId);
            } else if(!TextUtils.isEmpty(negativeBtnText)){
                args.putString(ARG_NEGATIVE_BTN_TEXT, negativeBtnText);
            }

            args.putBoolean(ARG_CANCELABLE, cancelable);

            return args;
        }

        public AlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Returns null and shows nothing when there is no usable FragmentManager.
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(toBundle());
            // DialogUtils.removeDialog runs on the same manager and tag before the new dialog is
            // shown under that tag.
            DialogUtils.removeDialog(fragmentManager, tag);
            dialog.show(fragmentManager, tag);
            return dialog;
        }
    }
}
