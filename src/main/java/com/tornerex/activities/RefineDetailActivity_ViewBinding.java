/*
 * Connects RegistrationDetailActivity's list field to the RecyclerView in a given layout and
 * clears it again on unbind, which throws if it is called a second time.
 */
package com.tornerex.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class RefineDetailActivity_ViewBinding implements Unbinder
{
	private RefineDetailActivity target;

	@UiThread
	public RefineDetailActivity_ViewBinding(RefineDetailActivity target, View source)
	{
		this.target = target;

		// A missing view, or one that is not a RecyclerView, raises an exception that names the
		// field.
		target.mRefineDetailList = Utils.findRequiredViewAsType(source, R.id.refine_detail_list, "field 'mRefineDetailList'", RecyclerView.class);
	}

	@Override
	public void unbind()
	{
		RefineDetailActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRefineDetailList = null;
	}
}
