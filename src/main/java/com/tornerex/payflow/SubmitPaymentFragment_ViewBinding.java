/*
 * Binds the views of a payment-submission fragment's layout to that fragment's fields, and routes
 * clicks on seven of those views to the fragment's handler methods. The constructor finds each
 * view in the given root, casts it and assigns it to the fragment. For each clickable view it also
 * keeps its own reference, so that unbind can later remove the listener. Unbind may be called only
 * once; afterwards all twelve of the fragment's view fields are null.
 */
package com.tornerex.payflow;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class SubmitPaymentFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are written. It is null once unbind has run, which is how a second
   * unbind is detected.
   */
  private SubmitPaymentFragment target;

  /**
   * Clickable views are held here as well as in the fragment, so unbind can still clear their
   * listeners after the fragment's fields have been nulled.
   */
  private View noteToSellerView;

  private View updateVariationView;

  private View updatePaymentMethodView;

  private View updateMailingAddressView;

  private View payNowView;

  private View payWithPayPalView;

  private View androidPayView;

  /**
   * Must run on the UI thread, with source being the inflated root. A missing id throws
   * IllegalStateException naming the field, and a view of the wrong type fails the cast, so the
   * layout and the fragment's fields must change together.
   */
  @UiThread
  public SubmitPaymentFragment_ViewBinding(final SubmitPaymentFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found untyped first, then cast into the fragment's
    // field and kept for unbind.
    View view;
    target.mPaymentMethodDesc = Utils.findRequiredViewAsType(source, R.id.txt_payment_method_info, "field 'mPaymentMethodDesc'", TextView.class);
    target.mMailingAddressName = Utils.findRequiredViewAsType(source, R.id.mailingAddressName, "field 'mMailingAddressName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lnk_view_note_to_seller, "field 'mLnkRevisitSellerQuestion' and method 'onViewNoteToSellerClicked'");
    target.mLnkRevisitSellerQuestion = Utils.castView(view, R.id.lnk_view_note_to_seller, "field 'mLnkRevisitSellerQuestion'", TextView.class);
    noteToSellerView = view;
    // The debouncing listener ignores further clicks, on this or any other debounced view, until
    // the main thread has run its posted re-enable. A quick double tap therefore reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onViewNoteToSellerClicked();
      }
    });
    target.mButtonOptions = Utils.findRequiredViewAsType(source, R.id.button_seller_data_info, "field 'mButtonOptions'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update_variation, "field 'mUpdateVariationSelection' and method 'onViewNoteToSellerClicked'");
    target.mUpdateVariationSelection = Utils.castView(view, R.id.update_variation, "field 'mUpdateVariationSelection'", RelativeLayout.class);
    updateVariationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onViewNoteToSellerClicked();
      }
    });
    target.mLayoutUpsells = Utils.findRequiredViewAsType(source, R.id.layout_upsells, "field 'mLayoutUpsells'", ViewGroup.class);
    target.mSpecialOffersTitle = Utils.findRequiredViewAsType(source, R.id.special_offers_title, "field 'mSpecialOffersTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update_payment_method, "field 'mUpdatePaymentMethodSelection' and method 'onUpdatePaymentMethodClicked'");
    target.mUpdatePaymentMethodSelection = Utils.castView(view, R.id.update_payment_method, "field 'mUpdatePaymentMethodSelection'", RelativeLayout.class);
    updatePaymentMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onUpdatePaymentMethodClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_mailing_address, "field 'mUpdateMailingAddressSelection' and method 'onUpdateMailingAddressesClicked'");
    target.mUpdateMailingAddressSelection = Utils.castView(view, R.id.update_mailing_address, "field 'mUpdateMailingAddressSelection'", RelativeLayout.class);
    updateMailingAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onUpdateMailingAddressesClicked();
      }
    });
    // The three payment buttons each call their own handler. Because of the debounce, a rapid
    // double tap on Pay now calls onPayNowBtnClicked once.
    view = Utils.findRequiredView(source, R.id.pay_now_btn, "field 'mPayNowBtn' and method 'onPayNowBtnClicked'");
    target.mPayNowBtn = Utils.castView(view, R.id.pay_now_btn, "field 'mPayNowBtn'", Button.class);
    payNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onPayNowBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_with_paypal_btn, "field 'mPayWithPayPalBtn' and method 'onPayWithPayPalBtnClicked'");
    target.mPayWithPayPalBtn = Utils.castView(view, R.id.pay_with_paypal_btn, "field 'mPayWithPayPalBtn'", Button.class);
    payWithPayPalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onPayWithPayPalBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy_android_pay, "field 'mPayWithAndroidPayBtn' and method 'onAndroidPayBtnClicked'");
    target.mPayWithAndroidPayBtn = Utils.castView(view, R.id.btn_buy_android_pay, "field 'mPayWithAndroidPayBtn'", Button.class);
    androidPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onAndroidPayBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before any clearing. A second call
    // then hits the null check and throws instead of touching the views again.
    SubmitPaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaymentMethodDesc = null;
    target.mMailingAddressName = null;
    target.mLnkRevisitSellerQuestion = null;
    target.mButtonOptions = null;
    target.mUpdateVariationSelection = null;
    target.mLayoutUpsells = null;
    target.mSpecialOffersTitle = null;
    target.mUpdatePaymentMethodSelection = null;
    target.mUpdateMailingAddressSelection = null;
    target.mPayNowBtn = null;
    target.mPayWithPayPalBtn = null;
    target.mPayWithAndroidPayBtn = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures target and would otherwise keep the fragment reachable from the view tree.
    noteToSellerView.setOnClickListener(null);
    noteToSellerView = null;
    updateVariationView.setOnClickListener(null);
    updateVariationView = null;
    updatePaymentMethodView.setOnClickListener(null);
    updatePaymentMethodView = null;
    updateMailingAddressView.setOnClickListener(null);
    updateMailingAddressView = null;
    payNowView.setOnClickListener(null);
    payNowView = null;
    payWithPayPalView.setOnClickListener(null);
    payWithPayPalView = null;
    androidPayView.setOnClickListener(null);
    androidPayView = null;
  }
}
