/*
 * Looks up the image and button of one share tile in its inflated layout and assigns them to the
 * tile's fields; unbind nulls both fields and rejects a second call.
 */
package com.tornerex.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class InviteFriendsVariableView$ShareButtonView_ViewBinding implements Unbinder {
  private InviteFriendsVariableView.ShareButtonView target;

  @UiThread
  public InviteFriendsVariableView$ShareButtonView_ViewBinding(InviteFriendsVariableView.ShareButtonView target,
      View source) {
    this.target = target;

    // Both lookups are required, so the tile's layout must contain both ids or the constructor
    // throws.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.invite_friend_share_image, "field 'mImageView'", ImageView.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.invite_friend_share_button, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendsVariableView.ShareButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mButton = null;
  }
}
