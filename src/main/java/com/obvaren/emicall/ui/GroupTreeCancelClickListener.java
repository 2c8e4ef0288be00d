/*
 * Cancels a group-tree dialog when its button is clicked. It keeps a reference to the dialog
 * helper that created it.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;

final class GroupTreeCancelClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}

	GroupTreeCancelClickListener(GroupTreeActivity.GroupTreeDialog dialogHelper)
	{
		this.dialogHelper = dialogHelper;
	}

	final GroupTreeActivity.GroupTreeDialog dialogHelper;
}
