/*
 * Provides a form for entering a new mailing address or editing an existing one, and sends it to
 * the server. A MailingAddress passed to newInstance turns on edit mode and prefills the fields;
 * otherwise a new address is built on save. submitAddress validates the required fields, picks the
 * state from the spinner or the text box depending on the country, shows a blocking progress
 * dialog and calls restServiceManager to put or post. The outcome arrives through onError2 or the
 * event bus handlers, each of which dismisses the dialog. On success the screen closes with a back
 * press, optionally returning the address list and selected index as an activity result.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.assets.AssetManager;
import com.tornerex.controls.CountryStateSpinnerController;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.User;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.validator.FormValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MailingAddressFragment extends BaseFragment {

    public static final String className = MailingAddressFragment.class.getName();

    /**
     * Argument key for the edit-mode flag, which newInstance sets whenever an address is given.
     */
    private static final String editModeArg = className + ".edit_mode";

    private static final String alertDialogTag = className + ".alert_dialog";

    @BindView(R.id.et_first_name_add_mailing_address_activity)
    EditText mFirstNameEditText;
    @BindView(R.id.et_last_name_add_mailing_address_activity)
    EditText mLastNameEditText;
    @BindView(R.id.et_address1_add_mailing_address_activity)
    EditText mAddress1EditText;
    @BindView(R.id.et_address2_add_mailing_address_activity)
    EditText mAddress2EditText;
    @BindView(R.id.et_city_add_mailing_address_activity)
    EditText mCityEditText;
    @BindView(R.id.et_state_add_mailing_address_activity)
    EditText mStateEditText;
    @BindView(R.id.sp_country_add_mailing_address_activity)
    Spinner mCountrySpinner;
    @BindView(R.id.sp_state_add_mailing_address_activity)
    Spinner mStateSpinner;
    @BindView(R.id.et_zip_add_mailing_address_activity)
    EditText mZipEditText;
    @BindView(R.id.save_shipping_address)
    FloatingActionButton mSaveShippingAddress;

    private static final FormValidator formValidator = new FormValidator();

    static {
        formValidator.addValidator(R.id.et_first_name_add_mailing_address_activity, FormValidatorUtil.required());
        formValidator.addValidator(R.id.et_last_name_add_mailing_address_activity, FormValidatorUtil.required());
        formValidator.addValidator(R.id.et_address1_add_mailing_address_activity, FormValidatorUtil.required());
        formValidator.addValidator(R.id.et_city_add_mailing_address_activity, FormValidatorUtil.required());
        formValidator.addValidator(R.id.et_state_add_mailing_address_activity, FormValidatorUtil.required());
        formValidator.addValidator(R.id.et_zip_add_mailing_address_activity, FormValidatorUtil.required());
    }

    private boolean addressSaved = false;

    private boolean editMode;

    private MailingAddress address;

    private boolean noAddress;

    private PaymentSummary paymentSummary;

    /**
     * Links the country spinner to the state spinner and state text box. initAdapters runs in
     * onAttach, bind in onViewCreated once the views exist, and release in onDetach.
     */
    private CountryStateSpinnerController countryStateController = new CountryStateSpinnerController();

    /**
     * Add mode: no address to edit and noAddress false, with the extra arguments from b.
     */
    public static MailingAddressFragment newInstance(@Nullable Bundle b) {
        return newInstance(null, false, b);
    }

    /**
     * @param mailingAddress The address to edit, or null if adding a new address
     * @return An instance of the MailingAddressFragment
     */
    public static MailingAddressFragment newInstance(MailingAddress mailingAddress, boolean noAddress, @Nullable Bundle b) {
        // The extras from b are copied after "no_address", so b can override that flag. The
        // edit-mode flag and the address are written afterwards, so b cannot override them.
        Bundle args = new Bundle();
        MailingAddressFragment fragment = new MailingAddressFragment();

        args.putBoolean("no_address", noAddress);

        if (b != null)
            args.putAll(b);

        args.putBoolean(editModeArg, mailingAddress != null);
        if (mailingAddress != null)
            args.putParcelable("com.tornerex.new_mailing_address", mailingAddress);

        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the fragment is attached to an Activity, because the context is cast to one.
        countryStateController.initAdapters((Activity) context);
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mailing_address, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because the controller needs the spinners and state field filled in.
        ButterKnife.bind(this, view);
        countryStateController.bind(mCountrySpinner, mStateSpinner, mStateEditText);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);

        Bundle arg = getArguments();
        // Arguments are always set by newInstance, so they are read without a null check.
        editMode = arg.getBoolean(editModeArg, false);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle())
            getActivity().setTitle(editMode ? R.string.edit_mailing_address_title : R.string.add_mailing_address_title);

        paymentSummary = arg.getParcelable(ManageAddressesActivity.EXTRA_PAYMENT_SUMMARY);

        // savedState is null only on first creation, so the event is not tracked again after
        // recreation.
        if (savedState == null && paymentSummary != null)
            TornerexAnalytics.track(
                UserEventBuilder.create("user_new_shipping_address")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(),
                getActivity()
            );

        // After recreation this holds whatever onSaveInstanceState wrote back, which can be the
        // address built by a previous submit.
        if (arg.containsKey("com.tornerex.new_mailing_address"))
            address = arg.getParcelable("com.tornerex.new_mailing_address");

        if (address != null) {
            String state = address.getState();
            String countryName = address.getCountry();

            countryStateController.selectCountry(countryName);
            countryStateController.setState(state);

            mZipEditText.setText(address.getZip());
            mCityEditText.setText(address.getCity());
            mAddress1EditText.setText(address.getAddress1());
            mAddress2EditText.setText(address.getAddress2());
            mLastNameEditText.setText(address.getLastName());
            mFirstNameEditText.setText(address.getFirstName());
        }

        // A host ManageAddressesActivity is told to leave manage mode unless this fragment was
        // opened with noAddress set.
        noAddress = arg.getBoolean("no_address");
        if (getActivity() instanceof ManageAddressesActivity && !noAddress)
            ((ManageAddressesActivity) getActivity()).setManageMode(false);

        // With material design the floating button saves; otherwise onPrepareOptionsMenu shows the
        // menu's save item instead.
        if (AssetManager.getInstance().getVariants().isMaterialDesign()) {
            mSaveShippingAddress.setVisibility(View.VISIBLE);
            mSaveShippingAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitAddress();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard request is posted to the field's queue and runs 50 ms later. The null check
        // covers the case where the views are not bound.
        if (mFirstNameEditText != null)
            mFirstNameEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(mFirstNameEditText);
                }
            }, 50);
    }

    @Override public void onPause() {
        super.onPause();

        KeyboardUtil.hideKeyboard(getView());
        // Passing 0 for both animations turns off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * The address goes into the arguments bundle rather than outState; the framework keeps
     * arguments across recreation, where onActivityCreated reads them back.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        if (address != null)
            getArguments().putParcelable("com.tornerex.new_mailing_address", address);

        super.onSaveInstanceState(outState);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        if (!AssetManager.getInstance().getVariants().isMaterialDesign()) {
            MenuItem saveItem = menu.findItem(R.id.action_save);
            if (saveItem != null)
                saveItem.setVisible(true);
        }
    }

    /**
     * Returns true for the two handled items and defers to the superclass for any other.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_save:
                submitAddress();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override public void onDetach() {
        super.onDetach();
        countryStateController.release();
    }

    /**
     * Validation failure only logs an analytics event here. For the United States, Canada and
     * Australia the state comes from the spinner; other countries use the free-text field. A state
     * starting with "-" counts as no choice: nothing is sent, and the state spinner is opened. The
     * country is sent as an ISO3 code, and the name joins first and last with a space, for example
     * "Ann" and "Lee" become "Ann Lee".
     */
    private void submitAddress() {
        if (formValidator.validate(this)) {
            String countryName = (String) mCountrySpinner.getSelectedItem();
            String stateName = CountryUtil.INSTANCE.isUnitedStates(countryName) || CountryUtil.INSTANCE.isCanada(countryName) || CountryUtil.INSTANCE.isAustralia(countryName)
                ? (String) mStateSpinner.getSelectedItem()
                : mStateEditText.getText().toString();

            if (!stateName.startsWith("-")) {
                String countryCode = CountryUtil.INSTANCE.getIso3FromCountryName(countryName);
                String name = String.format("%s %s", mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString());

                showProgressDialog();

                // Edit mode changes the existing address object in place and sends it with
                // putMailingAddress. Add mode builds a new object, keeps it in address and posts
                // it.
                if (editMode) {
                    address.setName(name);
                    address.setState(stateName);
                    address.setCountry(countryCode);
                    address.setZip(mZipEditText.getText().toString());
                    address.setCity(mCityEditText.getText().toString());
                    address.setAddress1(mAddress1EditText.getText().toString());
                    address.setAddress2(mAddress2EditText.getText().toString());

                    restServiceManager.putMailingAddress(address, false);
                } else {

                    if (paymentSummary != null)
                        TornerexAnalytics.track(
                            UserEventBuilder.create("user_new_shipping_address_click")
                                .lotId(paymentSummary.getLotId())
                                .property("invoice_id", paymentSummary.getInvoiceId())
                                .build(),
                            getActivity()
                        );

                    address = MailingAddress.builder()
                        .name(name)
                        .state(stateName)
                        .city(mCityEditText.getText().toString())
                        .country(countryCode)
                        .address1(mAddress1EditText.getText().toString())
                        .address2(mAddress2EditText.getText().toString())
                        .zip(mZipEditText.getText().toString())
                        .build();

                    restServiceManager.postMailingAddress(address, false);
                }
            } else
                mStateSpinner.performClick();
        } else if (paymentSummary != null)
            TornerexAnalytics.track(
                UserEventBuilder.create("user_new_shipping_address_local_error")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(),
                getActivity()
            );
    }

    /**
     * Pressing Done on the zip keyboard submits the form; returning true consumes the action, and
     * other actions fall through.
     */
    @OnEditorAction(R.id.et_zip_add_mailing_address_activity)
    boolean onEditorActionZipCode(TextView view, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            submitAddress();
            return true;
        }
        return false;
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while a request is pending. It is tagged so
     * dismissProgressDialog can find it.
     */
    private void showProgressDialog() {
        ProgressDialogFragment.newBuilder()
            .setCancelable(false)
            .setMessageResId(R.string.loading)
            .show(getChildFragmentManager(), ProgressDialogFragment.TAG);
    }

    private void dismissProgressDialog() {
        // The lookup gives null if the dialog was never shown or is already removed, and then
        // nothing happens.
        DialogFragment progressDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The error is cast to ErrorResponse, so callers must pass one. For a network error nothing
     * happens here beyond the superclass call.
     */
    @Override public void onError2(UUID requestId, String callerTag, Parcelable error) {
        super.onError2(requestId, callerTag, error);

        if (!((ErrorResponse) error).isNetworkError())
            showError((ErrorResponse) error);
    }

    public void showError(ErrorResponse errorResponse) {
        dismissProgressDialog();

        if (paymentSummary != null)
            TornerexAnalytics.track(
                UserEventBuilder.create("user_new_shipping_address_th_error")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .property("error_code", errorResponse.getHttpStatus())
                    .property("is_network_error", errorResponse.isNetworkError())
                    .build(),
                getActivity()
            );

        // The error is reported to analytics only for users whose first-paid-lot time is empty.
        if (TextUtils.isEmpty(User.getUser().getFirstLotPaidAt()))
            AnalyticsUtil.reportException(new RuntimeException(errorResponse.getMessage()));

        AlertDialogFragment.builderWithText(null, errorResponse.getBody())
            .setPositiveBtnTextResId(R.string.ok_caps)
            .setTitle(getString(R.string.oops))
            .show(getChildFragmentManager(), alertDialogTag);
    }

    /**
     * Delivered on the main thread, so dismissing the dialog and navigating back are done from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMailingAddress(MailingAddress updatedAddress) {
        dismissProgressDialog();
        getActivity().onBackPressed();
    }

    /**
     * The result is set only when the arguments carry "com.tornerex.should_finish" as true, for
     * example from the bundle passed to newInstance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMailingAddress(List<MailingAddress> addresses) {
        dismissProgressDialog();

        if (paymentSummary != null)
            TornerexAnalytics.track(
                UserEventBuilder.create("user_new_shipping_address_success")
                    .lotId(paymentSummary.getLotId())
                    .property("invoice_id", paymentSummary.getInvoiceId())
                    .build(),
                getActivity()
            );

        addressSaved = true;

        if (this.getArguments().getBoolean("com.tornerex.should_finish", false)) {
            Intent i = new Intent();
            ArrayList<MailingAddress> addressList = new ArrayList<>();

            // If we're editing, find the index of the address
            final int index = editMode ? addresses.indexOf(address) : addresses.size() - 1;

            addressList.addAll(addresses);

            i.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", addressList);
            i.putExtra("com.tornerex.mailing_ddress_selection_index", index);

            getActivity().setResult(Activity.RESULT_OK, i);
        }

        getActivity().onBackPressed();
    }
}
