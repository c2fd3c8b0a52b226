/*
 * Shows one upsell offer with an add button and a remove link, switching between them as the user
 * adds or removes the offer. Clicks are handled by this view itself. It notifies the optional add
 * or remove listener with the upsell, flips the added flag and redraws. An upsell with an empty
 * description is reported and the whole view is hidden.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;

public class UpsellView extends LinearLayout implements View.OnClickListener {

  protected Button upsellButton;
  protected TextView descriptionView;
  protected TextView removeLinkView;

  protected Upsell upsell;
  /**
   * Whether the upsell is currently added; it decides whether the button or the remove link is
   * shown.
   */
  protected boolean added;

  private AddUpsellListener addUpsellListener;
  private RemoveUpsellListener removeUpsellListener;

  public UpsellView(Context context, Upsell upsell, boolean isAdded) {
    super(context);
    this.upsell = upsell;
    this.added = isAdded;
    initViews();
  }

  private void initViews() {
    // Inflates with this LinearLayout as the root, so the layout's children become children of
    // this view and the findViewById calls below find them.
    inflate(getContext(), R.layout.layout_upsell, this);

    upsellButton = (Button) findViewById(R.id.btn_upsell);
    upsellButton.setOnClickListener(this);

    removeLinkView = (TextView) findViewById(R.id.lnk_remove_upsell);
    removeLinkView.setOnClickListener(this);

    descriptionView = (TextView) findViewById(R.id.txt_upsell_description);

    updateView();
  }

  /**
   * Requires upsell to be non-null. When added, the link is visible and the button is INVISIBLE,
   * so it keeps its space. When not added, the link is GONE.
   */
  protected void updateView() {
    if (!TextUtils.isEmpty(upsell.getDescription())) {
      descriptionView.setText(upsell.getDescription());

      if (added) {
        removeLinkView.setVisibility(VISIBLE);
        upsellButton.setVisibility(INVISIBLE);
      } else {
        removeLinkView.setVisibility(GONE);
        upsellButton.setVisibility(VISIBLE);
      }
    } else {
      AnalyticsUtil.reportException(new RuntimeException("Empty description of an upsell"));
      // The view is hidden rather than showing an empty offer; the added state is not applied in
      // this case.
      setVisibility(GONE);
    }
  }

  @Override
  public void onClick(View source) {
    // Only the two ids below are registered with this listener in initViews; any other id is
    // ignored.
    switch (source.getId()) {
      case R.id.btn_upsell:
        addUpsell();
        break;

      case R.id.lnk_remove_upsell:
        removeUpsell();
        break;
    }
  }

  public void setAddUpsellListener(AddUpsellListener listener) {
    addUpsellListener = listener;
  }

  /**
   * The listener is told before the state changes, and the state flips even when no listener is
   * set.
   */
  protected void addUpsell() {
    if (addUpsellListener != null) {
      addUpsellListener.onUpsellAdded(upsell);
    }
    added = true;
    updateView();
  }

  public void setRemoveUpsellListener(RemoveUpsellListener listener) {
    removeUpsellListener = listener;
  }

  protected void removeUpsell() {
    if (removeUpsellListener != null) {
      removeUpsellListener.onUpsellRemoved(upsell);
    }
    added = false;
    updateView();
  }

  public interface AddUpsellListener {

    void onUpsellAdded(Upsell upsell);
  }

  public interface RemoveUpsellListener {

    void onUpsellRemoved(Upsell upsell);
  }
}
