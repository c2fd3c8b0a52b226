/*
 * Shows the last checkout screen of a payment flow hosted by PaymentFlowActivity, where the user
 * reviews the lot and pricing and pays by card, PayPal or Android Pay. The invoice, payment
 * summary and PayPal flag come from the fragment's arguments; the address, upsells, payment method
 * and masked wallet live on the activity and are read again on each refresh. User choices are
 * written to the activity's PaymentInputDetails, and then a recomputed summary is requested; a new
 * summary arrives through updatePaymentSummary, which redraws the screen via refreshPaymentViews.
 * A nested dialog fragment lists the saved shipping addresses and passes each click to this
 * fragment's addressClickListener. The view and click methods dereference the activity, so they
 * assume the fragment is attached.
 */
package com.tornerex.payflow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.models.PayPalRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.ExpeditedShipping;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.PaymentInputDetails;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the callback for the payment-method dialog and for the add and remove events of each
 * UpsellView it creates.
 */
public class SubmitPaymentFragment extends BaseFragment
		implements SelectPaymentMethodDialog.OnPaymentMethodDialogComplete,
		UpsellView.AddUpsellListener,
		UpsellView.RemoveUpsellListener {
	/**
	 * Used as the prefix of the argument keys below, so they stay distinct from keys used by other
	 * fragments.
	 */
	public static final String fragmentClassName = SubmitPaymentFragment.class.getName();

	/**
	 * The same keys are used for the arguments written in newInstance and for the state written in
	 * onSaveInstanceState.
	 */
	private static final String argPaymentSummary = fragmentClassName + ".arg.payment_summary";
	private static final String argMaskedWallet = fragmentClassName + ".arg.masked_wallet";
	private static final String argInvoice = fragmentClassName + ".arg.invoice";
	private static final String argPaypal = fragmentClassName + ".arg.paypal";

	/**
	 * Set in onAttach and cleared in onDetach; every click handler and refreshPaymentViews
	 * dereference it without a null check.
	 */
	private PaymentFlowActivity activity;
	@BindView(R.id.pay_now_btn)
	Button mPayNowBtn;
	@BindView(R.id.pay_with_paypal_btn)
	Button mPayWithPayPalBtn;
	@BindView(R.id.btn_buy_android_pay)
	Button mPayWithAndroidPayBtn;
	@BindView(R.id.update_mailing_address)
	RelativeLayout mUpdateMailingAddressSelection;
	@BindView(R.id.update_payment_method)
	RelativeLayout mUpdatePaymentMethodSelection;
	@BindView(R.id.update_variation)
	RelativeLayout mUpdateVariationSelection;
	@BindView(R.id.mailingAddressName)
	TextView mMailingAddressName;
	@BindView(R.id.txt_payment_method_info)
	TextView mPaymentMethodDesc;
	@BindView(R.id.button_seller_data_info)
	TextView mButtonOptions;
	@BindView(R.id.lnk_view_note_to_seller)
	TextView mLnkRevisitSellerQuestion;
	@BindView(R.id.special_offers_title)
	TextView mSpecialOffersTitle;
	@BindView(R.id.layout_upsells)
	ViewGroup mLayoutUpsells;
	/**
	 * Either created on first launch or found by tag after recreation; refreshPaymentViews calls
	 * it unconditionally at its end.
	 */
	private PricingSummaryFragment pricingSummaryFragment;
	private Invoice invoice;
	private PaymentSummary paymentSummary;
	/**
	 * When true, refreshPaymentViews takes the PayPal branch before it checks the wallet or a card
	 * method.
	 */
	private boolean paypalSelected;
	/**
	 * Shared with ShippingAddressChooserFragment for its buttons and its list rows, so "which" is
	 * either a button constant or a row index.
	 */
	private final DialogInterface.OnClickListener addressClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			List<MailingAddress> addresses = paymentSummary.getShippingAddresses();

			// The dialog button constants are negative, so they never collide with a row index,
			// which starts at 0.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					TornerexAnalytics.track(UserEventBuilder.forEvent("user_shipping_address_add_click")
									.put("invoice_id", paymentSummary.getInvoiceId())
									.put("shipping_address_count", addresses.size())
									.build(),
							getActivity());
					// The positive button is the "add new shipping address" button set up in
					// onCreateDialog.
					activity.goToStep(PaymentFlowActivity.EDIT_ADDRESS);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					// A list item was chosen: "which" is the address index
					MailingAddress mailingAddress = addresses.get(which);
					// The address is stored on the shared input details before the request below,
					// so the request carries the new choice.
					activity.getPaymentInputDetails().setMailingAddress(mailingAddress);
					dialog.dismiss();
					// A non-cancelable progress dialog blocks further taps while the summary is
					// recomputed.
					ProgressDialogFragment
							.withMessage(R.string.loading)
							.setCancelable(false)
							.showDialog(getFragmentManager(), ProgressDialogFragment.TAG);
					TornerexAnalytics.track(UserEventBuilder.forEvent("user_shipping_address_click")
									.put("shipping_address_count", addresses.size())
									.put("invoice_id", paymentSummary.getInvoiceId())
									.build(),
							getActivity());

					// The result is not applied here; this only asks for a summary built from the
					// updated input details.
					restServiceManager.getPaymentSummaryWithDetails(invoice, activity.getPaymentInputDetails());
					break;
			}
		}
	};

	/**
	 * Puts every value into the arguments so they survive recreation; the wallet may be null.
	 */
	public static SubmitPaymentFragment newInstance(@NonNull Invoice invoice, @NonNull PaymentSummary paymentSummary, @Nullable MaskedWallet wallet, boolean paypalSelected) {
		SubmitPaymentFragment fragment = new SubmitPaymentFragment();

		final Bundle args = new Bundle();
		args.putParcelable(argPaymentSummary, paymentSummary);
		args.putParcelable(argMaskedWallet, wallet);
		args.putParcelable(argInvoice, invoice);
		args.putBoolean(argPaypal, paypalSelected);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast, because the fragment depends on the activity's input details, wallet and
		// step navigation.
		if (!(context instanceof PaymentFlowActivity)) {
			throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
		}

		this.activity = (PaymentFlowActivity) context;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_submit_payment_fragment_2, container, false);
	}

	@Override
	@CallSuper
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the @BindView fields and @OnClick handlers; onActivityCreated touches these views,
		// so binding has to happen first.
		ButterKnife.bind(this, view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skips setup when detached or finishing, since everything below needs the activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Reads from the arguments rather than from saved state; because updatePaymentSummary
		// writes the newest summary back into the arguments, a recreated fragment starts from that
		// latest summary.
		Bundle arguments = getArguments();
		paypalSelected = arguments.getBoolean(argPaypal);
		invoice = arguments.getParcelable(argInvoice);
		paymentSummary = arguments.getParcelable(argPaymentSummary);

		// Children are added only on first creation. After recreation the fragment manager
		// restores them, so they are looked up by tag and given the current summary instead of
		// being added a second time.
		if (savedInstanceState == null) {

			TornerexAnalytics.track(UserEventBuilder.forEvent("user_payment_summary")
							.put("invoice_id", paymentSummary.getInvoiceId())
							.withLotId(paymentSummary.getLotId())
							.build(),
					getActivity());

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

			LotBoxFragment lotBoxFragment = LotBoxFragment.newInstance(paymentSummary, false, true);

			pricingSummaryFragment = PricingSummaryFragment.newInstance(paymentSummary);

			transaction.add(R.id.fragment_lot_details_box, lotBoxFragment, LotBoxFragment.className);
			transaction.add(R.id.payment_summary_fragment, pricingSummaryFragment, PricingSummaryFragment.tag);

			transaction.commit();
		} else {
			FragmentManager childFragmentManager = getChildFragmentManager();
			LotBoxFragment lotBoxFragment = (LotBoxFragment) childFragmentManager.findFragmentByTag(LotBoxFragment.className);
			pricingSummaryFragment = (PricingSummaryFragment) childFragmentManager.findFragmentByTag(PricingSummaryFragment.tag);
			if (lotBoxFragment != null) {
				lotBoxFragment.setPaymentSummary(paymentSummary);
			}
			if (pricingSummaryFragment != null) {
				pricingSummaryFragment.updateSummary(paymentSummary);
			}
		}

		PaymentInputDetails inputDetails = activity.getPaymentInputDetails();

		// Shows the chosen options and the variation row only when there is option text; the
		// note-to-seller link is hidden in both cases.
		if (!TextUtils.isEmpty(inputDetails.getSelectedOptions())) {
			mButtonOptions.setVisibility(View.VISIBLE);
			mButtonOptions.setText(inputDetails.getSelectedOptions());
			mLnkRevisitSellerQuestion.setVisibility(View.GONE);
			mUpdateVariationSelection.setVisibility(View.VISIBLE);
		} else {
			mButtonOptions.setVisibility(View.GONE);
			mUpdateVariationSelection.setVisibility(View.GONE);
			mLnkRevisitSellerQuestion.setVisibility(View.GONE);
		}

		// When Android Pay is enabled but no wallet exists yet, a wallet is requested; the refresh
		// below then shows the generic Android Pay state until it arrives.
		if (activity.getMaskedWallet() == null && SharedPreferencesUtil.isAndroidPayEnabled()) {
			activity.requestMaskedWallet();
		}
		refreshPaymentViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		GeneralUtils.prepareActivity(getActivity());

		if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
			// Updated the Action Bar title
			getActivity().setTitle(R.string.submit_payment);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing 0 and 0 turns off the exit transition animation.
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(argPaymentSummary, paymentSummary);
		outState.putParcelable(argInvoice, invoice);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetach() {
		activity = null;

		super.onDetach();
	}

	@OnClick
	void onUpdatePaymentMethodClicked() {
		AnalyticsUtil.logBreadcrumb("PAYFLOW - Click update payment method");
		// Copies the methods into an ArrayList for the dialog builder.
		ArrayList<PaymentMethod> methods = new ArrayList<>(paymentSummary.getPaymentMethods());

		SelectPaymentMethodDialog.Builder builder = new SelectPaymentMethodDialog
				.Builder()
				.setPaymentMethods(methods)
				.setSelectedPaymentMethod(activity.getPaymentInputDetails().getPaymentMethod())
				.setShowPaypal(paymentSummary.hasPaypal())
				.setAndroidPayReady(activity.isAndroidPayReady())
				.setPaymentSummary(paymentSummary);
		// Passing this routes the result to onPaymentMethodSelected or onPayWithPaypal.
		PaymentsUtil.showSelectPaymentMethodDialog(getFragmentManager(), builder, this);
	}

	@OnClick
	void onUpdateMailingAddressesClicked() {

		// With no saved addresses there is nothing to choose from, so the user goes straight to
		// address entry.
		if (paymentSummary.getShippingAddresses() == null || paymentSummary.getShippingAddresses().isEmpty()) {
			activity.goToStep(PaymentFlowActivity.EDIT_ADDRESS);
			return;
		}

		AnalyticsUtil.logBreadcrumb("PAYFLOW - Click update mailing address");

		ShippingAddressChooserFragment
				.newInstance(paymentSummary)
				.setClickListener(addressClickListener)
				.show(getChildFragmentManager(), ShippingAddressChooserFragment.className);
	}

	@OnClick
	void onViewNoteToSellerClicked() {
		// Pops back to the previous step of the flow.
		getFragmentManager().popBackStack();
	}

	@OnClick
	void onPayNowBtnClicked() {

		// Checks come in this order: a missing payment method wins over a missing address. For
		// example, with neither present the user goes to ADD_PAYMENT_METHOD.
		if (activity.getPaymentInputDetails().getPaymentMethod() == null) {
			AnalyticsUtil.logBreadcrumb("PAYFLOW - Click add payment method button");
			activity.goToStep(PaymentFlowActivity.ADD_PAYMENT_METHOD);
			return;
		}

		if (paymentSummary.getShippingAddresses() == null || paymentSummary.getShippingAddresses().isEmpty()) {
			activity.goToStep(PaymentFlowActivity.EDIT_ADDRESS);
			return;
		}
		AnalyticsUtil.logBreadcrumb("PAYFLOW - Click pay button");
		TornerexAnalytics.track(UserEventBuilder.forEvent("user_pay_with_cc_click")
						.withLotId(paymentSummary.getLotId())
						.put("invoice_id", paymentSummary.getInvoiceId())
						.build(),
				getActivity());

		// Shows the progress dialog before the payment call so the user cannot tap pay a second
		// time.
		ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false).showDialog(getFragmentManager(), ProgressDialogFragment.TAG);

		restServiceManager.postExecutePayment(activity.getPaymentInputDetails());
	}

	@OnClick
	void onPayWithPayPalBtnClicked() {

		// A PayPal payment is started only when there is a shipping address; otherwise the user
		// goes to address entry.
		if (paymentSummary.getShippingAddresses() != null && !paymentSummary.getShippingAddresses().isEmpty()) {
			AnalyticsUtil.logBreadcrumb("PAYFLOW - Click pay with PayPal button - CHECKOUT");
			TornerexAnalytics.track(UserEventBuilder.forEvent("user_pay_with_paypal_click")
							.withLotId(paymentSummary.getLotId())
							.put("invoice_id", paymentSummary.getInvoiceId())
							.build(),
					getActivity());
			// Sends the summary's total and currency code, so the amount charged matches the
			// amount shown.
			PayPalRequest request = new PayPalRequest(paymentSummary.getTotal())
					.currencyCode(paymentSummary.getCurrencyCode());
			// Braintree starts the PayPal flow; its result comes back through the activity's
			// BraintreeFragment, not through this method.
			PayPal.requestOneTimePayment(activity.getBraintreeFragment(), request);

		} else {
			activity.goToStep(PaymentFlowActivity.EDIT_ADDRESS);
		}
	}

	/**
	 * Replaces the card button with the Android Pay button and leaves the PayPal button as it is.
	 */
	public void showAndroidPayButton() {
		mPayNowBtn.setVisibility(View.GONE);
		mPayWithAndroidPayBtn.setVisibility(View.VISIBLE);
	}

	@OnClick
	void onAndroidPayBtnClicked() {
		AnalyticsUtil.logBreadcrumb("PAYFLOW - Click pay with Android Pay button - CHECKOUT");
		// Works in two steps: a click with no masked wallet requests one, and a click with a
		// wallet requests the full wallet. Progress is shown in both cases.
		if (activity.getMaskedWallet() == null) {
			activity.requestMaskedWallet();
			TornerexAnalytics.track(UserEventBuilder.forEvent("user_pay_with_android_pay_click")
							.withLotId(paymentSummary.getLotId())
							.put("invoice_id", paymentSummary.getInvoiceId())
							.build(),
					getActivity());
		} else {
			activity.requestFullWallet();
		}
		ProgressDialogFragment.withMessage(R.string.loading).setCancelable(false).showDialog(getFragmentManager(), ProgressDialogFragment.TAG);
	}

	/**
	 * Applies a new summary. The PayPal flag survives only when there is no wallet, so
	 * (paypalSelected true, wallet present) gives false and the wallet branch wins. Views are
	 * refreshed only while the fragment is added, since they may be unbound otherwise.
	 */
	public void updatePaymentSummary(PaymentSummary paymentSummary, MaskedWallet maskedWallet,
	                                 boolean paypalSelected) {
		this.paymentSummary = paymentSummary;
		this.paypalSelected = paypalSelected && maskedWallet == null;
		getArguments().putParcelable(argPaymentSummary, this.paymentSummary);
		if (isAdded()) {
			refreshPaymentViews();
		}
	}

	/**
	 * Redraws from the current summary, input details and wallet. The payment area takes the first
	 * match of: PayPal flag, masked wallet, Android Pay enabled, then the chosen or default card
	 * method.
	 */
	private void refreshPaymentViews() {

		PaymentInputDetails input = activity.getPaymentInputDetails();
		// With Android Pay enabled the address row is hidden.
		if (SharedPreferencesUtil.isAndroidPayEnabled()) {
			mUpdateMailingAddressSelection.setVisibility(View.GONE);
		} else {
			mUpdateMailingAddressSelection.setVisibility(View.VISIBLE);
			MailingAddress mailingAddress = input.getMailingAddress();
			// The shown address is the input's address, then the summary's default, then "--" if
			// neither exists.
			if (mailingAddress == null) {
				mailingAddress = paymentSummary.getDefaultShippingAddress();
			}
			if (mailingAddress == null) {
				mMailingAddressName.setText("--");
			} else {
				mMailingAddressName.setText(mailingAddress.getDisplayName(getContext()));
			}
		}

		if (paypalSelected) {
			mPayNowBtn.setVisibility(View.GONE);
			mPaymentMethodDesc.setText(R.string.paypal);
			mPayWithPayPalBtn.setVisibility(View.VISIBLE);
			mPayWithAndroidPayBtn.setVisibility(View.GONE);
			mUpdatePaymentMethodSelection.setVisibility(View.VISIBLE);

			mPaymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {

			// The wallet text is each string from c() on its own line, followed by d().
			if (activity.getMaskedWallet() != null) {
				StringBuilder builder = new StringBuilder();

				for (String s : activity.getMaskedWallet().c()) {
					builder.append(s).append("\n");
				}

				builder.append(activity.getMaskedWallet().d());

				mPaymentMethodDesc.setText(builder);
				mPaymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(com.tornerex.R.drawable.ic_android_pay_logo, 0, 0, 0);
				mPayNowBtn.setVisibility(View.GONE);
				mPayWithPayPalBtn.setVisibility(View.GONE);
				mPayWithAndroidPayBtn.setVisibility(View.VISIBLE);
				mUpdatePaymentMethodSelection.setVisibility(View.VISIBLE);
			} else if (activity.getMaskedWallet() == null && SharedPreferencesUtil.isAndroidPayEnabled()) {
				mPaymentMethodDesc.setText(getText(R.string.android_pay));
				mPaymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(com.tornerex.R.drawable.ic_android_pay_logo, 0, 0, 0);
				mPayNowBtn.setVisibility(View.GONE);
				mPayWithPayPalBtn.setVisibility(View.GONE);
				mPayWithAndroidPayBtn.setVisibility(View.VISIBLE);
				mUpdatePaymentMethodSelection.setVisibility(View.VISIBLE);

			} else {
				PaymentMethod method = input.getPaymentMethod();

				// Falls back to the summary's preselected method when the user has not chosen one.
				if (method == null && paymentSummary.getSelectedPaymentMethod() != null) {
					method = paymentSummary.getSelectedPaymentMethod();
				}

				if (method == null) {
					// With no method the pay button reads "add payment method" and the
					// change-method row is hidden.
					mPayNowBtn.setText(R.string.add_payment_method);
					mUpdatePaymentMethodSelection.setVisibility(View.GONE);
				} else {
					mPayNowBtn.setText(R.string.pay_now);
					mUpdatePaymentMethodSelection.setVisibility(View.VISIBLE);
					mPaymentMethodDesc.setText(method.getDescription());

					mPaymentMethodDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					// These are the PayPal button's own layout params, changed in place to set its
					// top margin.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPayWithPayPalBtn.getLayoutParams();

					// Only the "androidpay" type changes the buttons; any other type shows the
					// card pay-now button.
					switch (method.getType()) {
						case "androidpay":
							mPayNowBtn.setVisibility(View.GONE);
							mPayWithAndroidPayBtn.setVisibility(View.VISIBLE);
							mPayWithPayPalBtn.setVisibility(View.GONE);
							lp.topMargin = getResources().getDimensionPixelSize(R.dimen.single_padding);
							break;

						default:
							lp.topMargin = 0;
							mPayNowBtn.setVisibility(View.VISIBLE);
							mPayWithPayPalBtn.setVisibility(View.GONE);
							mPayWithAndroidPayBtn.setVisibility(View.GONE);
							break;
					}
				}
			}
		}

		// Works on a copy, so appending expedited shipping does not change the summary's own list;
		// expedited shipping always comes last.
		List<Upsell> upsells = new LinkedList<>(paymentSummary.getUpsells());

		if (paymentSummary.getExpeditedShipping() != null) {
			upsells.add(paymentSummary.getExpeditedShipping());
		}

		if (upsells == null || upsells.isEmpty()) {
			mSpecialOffersTitle.setVisibility(View.GONE);
			mLayoutUpsells.setVisibility(View.GONE);
		} else {
			mSpecialOffersTitle.setVisibility(View.VISIBLE);
			mLayoutUpsells.setVisibility(View.VISIBLE);
			// Clears the old rows first so that repeated refreshes don't stack duplicate upsell
			// views.
			mLayoutUpsells.removeAllViews();

			int padding = getResources().getDimensionPixelSize(R.dimen.single_padding);
			List<Long> added = input.getUpsellIds();

			for (Upsell upsell : upsells) {

				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

				// A row starts checked if its id is in the added upsell list or equals the
				// selected expedited-shipping id.
				UpsellView upsellView = new UpsellView(getActivity(), upsell, added.contains(upsell.getUpsellId()) || upsell.getUpsellId() == input.getExpeditedShippingId());
				upsellView.setRemoveUpsellListener(this);
				upsellView.setAddUpsellListener(this);

				params.topMargin = padding;

				mLayoutUpsells.addView(upsellView, params);
			}
		}

		pricingSummaryFragment.updateSummary(paymentSummary);
	}

	@Override
	public void onUpsellAdded(@NonNull Upsell upsell) {
		AnalyticsUtil.logBreadcrumb("PAYFLOW - Adding upsell");
		// Expedited shipping holds a single id on the input details; other upsells go into a list.
		// Either way a new summary is requested.
		if (upsell instanceof ExpeditedShipping) {
			activity.getPaymentInputDetails().setExpeditedShippingId(upsell.getUpsellId());
		} else {
			activity.getPaymentInputDetails().addUpsellId(upsell.getUpsellId());
		}

		restServiceManager.getPaymentSummaryWithDetails(invoice, activity.getPaymentInputDetails());
	}

	@Override
	public void onUpsellRemoved(@NonNull Upsell upsell) {
		AnalyticsUtil.logBreadcrumb("PAYFLOW - Remove upsell");
		if (upsell instanceof ExpeditedShipping) {
			// -1L marks that no expedited shipping is selected.
			activity.getPaymentInputDetails().setExpeditedShippingId(-1L);
		} else {
			activity.getPaymentInputDetails().removeUpsellId(upsell.getUpsellId());
		}
		restServiceManager.getPaymentSummaryWithDetails(invoice, activity.getPaymentInputDetails());
	}

	@Override
	public void onPaymentMethodSelected(@NonNull PaymentMethod method) {
		// Choosing a card method clears both the PayPal flag and the wallet before the activity
		// handles the method.
		paypalSelected = false;
		resetPaymentMethod();
		activity.onPaymentMethodSelected(method);
	}

	@Override
	public void onPayWithPaypal() {
		// Sets the flag and clears the wallet, then redraws. If a payment method is already on the
		// input details, the PayPal payment starts at once.
		paypalSelected = true;
		resetPaymentMethod();
		if (isAdded()) {
			refreshPaymentViews();
		}

		if (activity.getPaymentInputDetails().getPaymentMethod() != null) {
			onPayWithPayPalBtnClicked();
		}
	}

	/**
	 * Clears only the activity's masked wallet; the input's payment method is left as it is.
	 */
	private void resetPaymentMethod() {
		activity.clearMaskedWallet();
	}

	/**
	 * A single-choice dialog of shipping addresses; every button and row click goes to the
	 * listener passed to setClickListener.
	 */
	public static class ShippingAddressChooserFragment extends AlertDialogFragment {
		public static final String className = ShippingAddressChooserFragment.class.getName();
		private static final String argPaymentSummary = className + ".arg.payment_summary";

		private PaymentFlowActivity activity;

		private DialogInterface.OnClickListener clickListener;

		private List<MailingAddress> addresses;

		private PaymentSummary paymentSummary;

		public static ShippingAddressChooserFragment newInstance(@NonNull PaymentSummary paymentSummary) {
			ShippingAddressChooserFragment fragment = new ShippingAddressChooserFragment();

			Bundle args = new Bundle();
			args.putParcelable(argPaymentSummary, paymentSummary);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);

			if (!(context instanceof PaymentFlowActivity)) {
				throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
			}

			this.activity = (PaymentFlowActivity) context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();

			this.paymentSummary = args.getParcelable(argPaymentSummary);
			// The rows come from the shipping addresses of the summary passed to newInstance.
			this.addresses = paymentSummary.getShippingAddresses();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The analytics event is sent only on first creation, not when the dialog is restored.
			if (null == savedInstanceState) {
				TornerexAnalytics.track(UserEventBuilder.forEvent("user_shipping_address_dialog")
								.put("invoice_id", paymentSummary.getInvoiceId())
								.put("shipping_address_count", addresses.size())
								.build(),
						getActivity());

			}
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

			CharSequence[] items = new CharSequence[addresses.size()];

			MailingAddress mailingAddress = activity.getPaymentInputDetails().getMailingAddress();

			// -1 leaves no row checked. Rows are matched by equals against the current input
			// address, and if several match, the last one is checked.
			int checked = -1;
			for (int i = 0; i < addresses.size(); i++) {
				MailingAddress address = addresses.get(i);
				items[i] = address.getFullAddress(getContext());
				if (address.equals(mailingAddress)) {
					checked = i;
				}
			}

			dialogBuilder.setTitle(R.string.choose_shipping_address_title);
			dialogBuilder.setNegativeButton(R.string.cancel, clickListener);
			// One listener serves both buttons and the rows, so it has to tell them apart by
			// "which".
			dialogBuilder.setSingleChoiceItems(items, checked, clickListener);
			dialogBuilder.setPositiveButton(R.string.add_new_shipping_address, clickListener);

			return dialogBuilder.create();
		}

		@Override
		public void onDetach() {
			this.activity = null;
			super.onDetach();
		}

		/**
		 * Returns this so it can be chained between newInstance and show.
		 */
		public ShippingAddressChooserFragment setClickListener(@NonNull DialogInterface.OnClickListener listener) {
			this.clickListener = listener;
			return this;
		}
	}
}
