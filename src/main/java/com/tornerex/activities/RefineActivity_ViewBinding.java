/*
 * Connects RefineActivity's three view fields to views in a given layout and clears them again.
 * The constructor looks each view up by id and checks its type; unbind sets those fields and the
 * target to null.
 */
package com.tornerex.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tornerex.jewelry.R;

public class RefineActivity_ViewBinding implements Unbinder
{
	private RefineActivity target;

	@UiThread
	public RefineActivity_ViewBinding(RefineActivity target, View source)
	{
		this.target = target;

		// A missing view or one of the wrong type raises an exception that names the field, so
		// layout ids must match these three.
		target.mRefineContainer = Utils.findRequiredViewAsType(source, R.id.refine_option_container, "field 'mRefineContainer'", LinearLayout.class);
		target.mRefineState = Utils.findRequiredViewAsType(source, R.id.refine_state, "field 'mRefineState'", TextView.class);
		target.mRefineList = Utils.findRequiredViewAsType(source, R.id.refine_list, "field 'mRefineList'", RecyclerView.class);
	}

	@Override
	public void unbind()
	{
		RefineActivity target = this.target;
		// A second unbind call throws, because the first call has already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRefineContainer = null;
		target.mRefineState = null;
		target.mRefineList = null;
	}
}
