/*
 * Turns a resize of the add-record layout into a message for the activity's UI handler. The
 * message has what 1 and carries in arg1 whether the measured length grew.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.widgets.ResizeLinearLayout;

final class AddRecordLayoutListener implements ResizeLinearLayout.OnResizeListener
{
	@Override
	public final void onResize(int aOldLength, int aNewLength)
	{
		// Flag 1 means the length shrank or stayed the same; 2 means it grew. For example, 800 to
		// 500 gives 1, and 500 to 800 gives 2.
		int flag = 1;
		if (aOldLength < aNewLength)
			flag = 2;
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = flag;
		this.activity.uiHandler.sendMessage(msg);
	}

	AddRecordLayoutListener(AddNewRecordActivity activity)
	{
		this.activity = activity;
	}

	final AddNewRecordActivity activity;
}
