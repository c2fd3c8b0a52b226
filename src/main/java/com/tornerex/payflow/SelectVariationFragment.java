/*
 * Shows the variations of a payment as radio buttons, keeps track of the checked one, and sends
 * its id and name through VariationSelectedReceiver. newInstance packs the PaymentSummary, the
 * preselected id and the preselected name into arguments. onCreate copies them into fields, which
 * onViewCreated then uses to add the lot box child fragment, build the radio list and fill the
 * size chart. onCheckedChanged keeps selectedVariationId and selectedVariationName current. The
 * material design variant sends them from a floating button; other variants send them from the
 * action_next menu item.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Variation;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.widgets.product.ProductSizeChartView;

import java.util.List;

public class SelectVariationFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

  public static final String CLASS_NAME = SelectVariationFragment.class.getName();
  private static final String PARAM_PAYMENT_SUMMARY =
    CLASS_NAME + ".param.payment_summary";
  private static final String PARAM_SELECTED_VARIATION_ID =
    CLASS_NAME + ".param.selected_variation_id";
  private static final String PARAM_SELECTED_VARIATION_NAME =
    CLASS_NAME + ".param.selected_variation_name";

  /**
   * Starts as the preselected id from the arguments and is then replaced by each checked
   * variation; a value of zero or below counts as no preselection.
   */
  private long selectedVariationId;
  private String selectedVariationName;
  private PaymentSummary paymentSummary;

  private RadioGroup variationsGroup;
  private ProductSizeChartView sizeChartView;

  /**
   * onViewCreated and the analytics calls dereference paymentSummary, so it must be non-null.
   */
  public static SelectVariationFragment newInstance(PaymentSummary paymentSummary,
                                                    long variationId, String variationName) {
    SelectVariationFragment fragment = new SelectVariationFragment();
    Bundle arguments = new Bundle();
    arguments.putString(PARAM_SELECTED_VARIATION_NAME, variationName);
    arguments.putLong(PARAM_SELECTED_VARIATION_ID, variationId);
    arguments.putParcelable(PARAM_PAYMENT_SUMMARY, paymentSummary);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    // Without arguments the fields keep their defaults: a null summary, an id of 0 and a null
    // name.
    if (getArguments() != null) {
      paymentSummary = arguments.getParcelable(PARAM_PAYMENT_SUMMARY);
      selectedVariationId = arguments.getLong(PARAM_SELECTED_VARIATION_ID);
      selectedVariationName = arguments.getString(PARAM_SELECTED_VARIATION_NAME);
    }
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_variation, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
      getActivity().setTitle(R.string.choose_an_option);
    }

    // When the view is recreated, the child fragment manager restores the earlier LotBoxFragment,
    // and this tag lookup stops a second one from being added on top.
    if (getChildFragmentManager().findFragmentByTag(LotBoxFragment.className) == null) {
      getChildFragmentManager().beginTransaction()
        .add(R.id.fragment_lot_details_box,
          LotBoxFragment.newInstance(paymentSummary, false, true),
          LotBoxFragment.className)
        .commit();
    }

    variationsGroup = (RadioGroup) view.findViewById(R.id.radio_variations);
    // variationsGroup must be assigned before this call, because populateVariations adds its
    // buttons to it.
    populateVariations();

    sizeChartView = (ProductSizeChartView) view.findViewById(R.id.sizing_chart);

    if (paymentSummary.getProduct() != null) {
      sizeChartView.setSizingRatings(paymentSummary.getProduct().getSizingRatings());
    } else {
      sizeChartView.setVisibility(View.GONE);
    }

    if (AssetManager.getInstance().getVariants().isMaterialDesign()) {
      // Button only visible for variant2 since there is no menu item.
      FloatingActionButton nextBtn = (FloatingActionButton) view.findViewById(R.id.next_button);
      nextBtn.setVisibility(View.VISIBLE);
      nextBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Unlike the menu path in onOptionsItemSelected, this button sends the selection without
          // tracking a click event.
          VariationSelectedReceiver.send(getContext(), selectedVariationId, selectedVariationName);
        }
      });
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The bundle is null only on first creation, so the chooser event is not tracked again when
    // the fragment is recreated from saved state.
    if (savedInstanceState == null) {
      TornerexAnalytics.track(UserEventBuilder.forEvent("user_variation_chooser")
          .withLotId(paymentSummary.getLotId())
          .withProperty("invoice_id", paymentSummary.getInvoiceId())
          .build(),
        getActivity());
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    Activity activity = getActivity();
    // With no activity, the exception is reported and the menu is left unchanged.
    if (activity == null) {
      AnalyticsUtil.reportException(new RuntimeException(
          "selectVariationFragment has no parent Activity"));
      return;
    }

    // This mirrors the floating button in onViewCreated: exactly one of the two next controls is
    // made visible, depending on the variant.
    if (!AssetManager.getInstance().getVariants().isMaterialDesign()) {
      MenuItem nextButton = menu.findItem(R.id.action_next);
      if (nextButton != null) {
        nextButton.setVisible(true);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_next:
        TornerexAnalytics.track(UserEventBuilder.forEvent("user_variation_chooser_click")
            .withLotId(paymentSummary.getLotId())
            .withProperty("invoice_id", paymentSummary.getInvoiceId())
            .build(),
          getActivity());
        VariationSelectedReceiver.send(getContext(), selectedVariationId, selectedVariationName);
        return true;
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void populateVariations() {
    List<Variation> variations = paymentSummary.getVariations();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // The listener is set before any button is checked, so the setChecked call below already runs
    // onCheckedChanged and syncs the fields. For example, with selectedVariationId 0 and
    // variations A (id 7) and B (id 9), A is checked and the fields become 7 and A's name.
    variationsGroup.setOnCheckedChangeListener(this);

    for(int i = 0; i < variations.size(); i++){
      Variation variation = variations.get(i);
      RadioButton variationButton = (RadioButton) inflater.inflate(R.layout
          .radio_seller_variation, variationsGroup, false);

      variationButton.setText(variation.getName());
      variationButton.setTag(variation);
      variationButton.setTextSize(getResources().getInteger(R.integer.variation_text_height));
      variationButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      variationsGroup.addView(variationButton);

      // Without a preselected id the first option is checked
      if ((selectedVariationId <= 0 && i == 0) ||
          (selectedVariationId == variation.getVariationId())) {
        variationButton.setChecked(true);
      }
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // RadioGroup passes -1 when the selection is cleared; the fields then keep the last checked
    // variation.
    if (checkedId < 0) {
      return;
    }

    View radioButton = group.findViewById(checkedId);
    // The tag is the Variation that populateVariations stored on each button.
    Variation variation = (Variation) radioButton.getTag();
    selectedVariationName = variation.getName();
    selectedVariationId = variation.getVariationId();
  }
}
