/*
 * Listens for dismissal of a group-tree dialog and takes no action on it. It holds the helper
 * passed at construction.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;

final class GroupTreeDismissListener implements DialogInterface.OnDismissListener
{
	@Override
	public final void onDismiss(DialogInterface dialog)
	{

	}

	GroupTreeDismissListener(GroupTreeActivity.GroupTreeDialog dialogHelper)
	{
		this.dialogHelper = dialogHelper;
	}

	final GroupTreeActivity.GroupTreeDialog dialogHelper;
}
