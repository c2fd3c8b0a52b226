/*
 * Binds the three text views of one numbered how-it-works step to the step view's fields by id,
 * and clears them again on unbind.
 */
package com.tornerex.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

/**
 * The constructor fills the step view's fields, and unbind releases them; a second unbind throws
 * because target is already null.
 */
public class InviteFriendsVariableView$HowItWorksStepsView_ViewBinding implements Unbinder {
  private InviteFriendsVariableView.HowItWorksStepsView target;

  @UiThread
  public InviteFriendsVariableView$HowItWorksStepsView_ViewBinding(InviteFriendsVariableView.HowItWorksStepsView target,
      View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails with an error naming the field if the id is
    // missing from source or the view has the wrong type.
    target.mStepNumber = Utils.findRequiredViewAsType(source, R.id.step_number, "field 'mStepNumber'", TextView.class);
    target.mStepHeader = Utils.findRequiredViewAsType(source, R.id.step_header, "field 'mStepHeader'", TextView.class);
    target.mStepBody = Utils.findRequiredViewAsType(source, R.id.step_body, "field 'mStepBody'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendsVariableView.HowItWorksStepsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepNumber = null;
    target.mStepHeader = null;
    target.mStepBody = null;
  }
}
