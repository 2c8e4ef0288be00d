/*
 * Shows and hides PrefsContactsActivity's loading dialog in response to messages 8 and 9, the
 * activity's MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS values; any other message code is ignored.
 */
package com.obvaren.emicall.ui.prefs;

import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

final class SyncProgressHandler extends Handler
{

    SyncProgressHandler(PrefsContactsActivity paramPrefsContactsActivity)
    {
    	activity = paramPrefsContactsActivity;
    }

    public final void dispatchMessage(Message paramMessage)
    {
		switch (paramMessage.what) {
		case 8:
			// Each show message creates a new dialog and replaces the reference to any earlier
			// one.
			activity.progressDialog = new LoadingDialog(
					SyncProgressHandler.this.activity, activity.getString(R.string.edit_sync_please_wait));
			activity.progressDialog.setCancelable(true);
			activity.progressDialog.show();
			break;
		case 9:
			activity.progressDialog.dismiss();
			break;
		}
	}
     final PrefsContactsActivity activity;
}
