/*
 * Binds the panel's title, link row, two share tiles, how-it-works heading and step container to
 * their fields by id, checking each view's type; unbind nulls all six fields and throws if called
 * twice.
 */
package com.tornerex.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class InviteFriendsVariableView_ViewBinding implements Unbinder {
  private InviteFriendsVariableView target;

  @UiThread
  public InviteFriendsVariableView_ViewBinding(InviteFriendsVariableView target, View source) {
    this.target = target;

    // All six lookups are required, so the panel's layout must contain every id, and the nested
    // container and tiles must have the matching custom view classes.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.invite_friend_title, "field 'mTitle'", TextView.class);
    target.mUniqueLinkContainer = Utils.findRequiredViewAsType(source, R.id.invite_friend_unique_link_container, "field 'mUniqueLinkContainer'", InviteFriendsVariableView.UniqueLinkContainerView.class);
    target.mFacebookShareContainer = Utils.findRequiredViewAsType(source, R.id.invite_friend_facebook_share, "field 'mFacebookShareContainer'", InviteFriendsVariableView.ShareButtonView.class);
    target.mShareContainer = Utils.findRequiredViewAsType(source, R.id.invite_friend_share, "field 'mShareContainer'", InviteFriendsVariableView.ShareButtonView.class);
    target.mHowItWorks = Utils.findRequiredViewAsType(source, R.id.invite_friend_how_it_works, "field 'mHowItWorks'", TextView.class);
    target.mStepsContainer = Utils.findRequiredViewAsType(source, R.id.invite_friend_steps, "field 'mStepsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field first means a second unbind fails at the
    // null check.
    InviteFriendsVariableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mUniqueLinkContainer = null;
    target.mFacebookShareContainer = null;
    target.mShareContainer = null;
    target.mHowItWorks = null;
    target.mStepsContainer = null;
  }
}
