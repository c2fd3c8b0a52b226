/*
 * Connects the link row's "or" label, title, link text and copy button to their fields, and routes
 * clicks on the copy button to copyClick through a debouncing listener. The button view is kept in
 * copyView so that unbind can detach that listener as well as null the fields.
 */
package com.tornerex.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class InviteFriendsVariableView$UniqueLinkContainerView_ViewBinding implements Unbinder {
  private InviteFriendsVariableView.UniqueLinkContainerView target;

  /**
   * Held only so unbind can remove the click listener; the field mCopy is nulled separately.
   */
  private View copyView;

  @UiThread
  public InviteFriendsVariableView$UniqueLinkContainerView_ViewBinding(
      final InviteFriendsVariableView.UniqueLinkContainerView target, View source) {
    this.target = target;

    View view;
    target.mOr = Utils.findRequiredViewAsType(source, R.id.invite_friend_or, "field 'mOr'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.invite_friend_unique_link_title, "field 'mTitle'", TextView.class);
    target.mLink = Utils.findRequiredViewAsType(source, R.id.invite_friend_unique_link, "field 'mLink'", TextView.class);
    // The copy button is looked up as a plain View first because the same view serves both the
    // field cast and the click listener.
    view = Utils.findRequiredView(source, R.id.invite_friend_unique_link_copy, "field 'mCopy' and method 'copyClick'");
    target.mCopy = Utils.castView(view, R.id.invite_friend_unique_link_copy, "field 'mCopy'", Button.class);
    copyView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap
    // copies the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendsVariableView.UniqueLinkContainerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOr = null;
    target.mTitle = null;
    target.mLink = null;
    target.mCopy = null;

    // Removing the listener drops the anonymous class's reference to target, which would otherwise
    // outlive unbind.
    copyView.setOnClickListener(null);
    copyView = null;
  }
}
