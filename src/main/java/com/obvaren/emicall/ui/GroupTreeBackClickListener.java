/*
 * Closes the group tree activity when its back control is clicked.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class GroupTreeBackClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		this.activity.finish();
	}

	GroupTreeBackClickListener(GroupTreeActivity activity)
	{
		this.activity = activity;
	}

	final GroupTreeActivity activity;
}
