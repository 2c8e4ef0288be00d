/*
 * Dialog button handler that cancels the dialog it belongs to, which also fires any cancel
 * listener set on that dialog.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.DialogInterface;

/**
 * 取消对话框的监听
 *
 */
final class PrefsContactsCancelListener implements android.content.DialogInterface.OnClickListener {
	
	/**联系人设置界面*/
	final PrefsContactsActivity activity;

	/**
	 * @param activity 联系人设置界面
	 */
	PrefsContactsCancelListener(PrefsContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
