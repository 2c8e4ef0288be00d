/*
 * Refreshes the current account's details in the background. It reads the active SipProfile and
 * fetches fresh account info into a new profile, then shows the numeric result as a toast. On
 * result 0 it installs the new profile in WebUrlManager, saves the server host and port, and
 * updates the stored profile row.
 */
package com.obvaren.emicall.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;

final class AccountInfoUpdater implements Runnable {
	final Context context;

	AccountInfoUpdater(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		SipProfile p = WebUrlManager.getInstance().getProfile();
		// A missing profile or a negative id means there is no stored row to update, so nothing is
		// fetched.
		if ((p == null) || (p.id < 0)) {
			return;
		}
		Logger.info("SysUtil", "getAccountInfo()..., reg_uri:" + p.regUri);
		Logger.info("SysUtil", "getAccountInfo()..., id:" + p.id);

		SipProfile temp = new SipProfile();
		int result = WebService.getInstance(context).getAccountInfo(temp);
		ToastUtils.showToast(context, "result:" + result);
		if(result == 0){
			WebUrlManager.getInstance().setProfile(temp);
			
			PreferenceStore preferencestore = new PreferenceStore(context);
			preferencestore.put("server", WebUrlManager.getInstance().getServerHost());
			preferencestore.put("port", WebUrlManager.getInstance().getServerPort());

			// The row is chosen by the id of the profile read at the start, not by the id of the
			// fetched one.
			Uri uri = ContentUris.withAppendedId(SipProfile.CONTENT_URI, p.id);
			context.getContentResolver().update(uri, temp.getDbContentValues(), null, null);
		}
	}
}
