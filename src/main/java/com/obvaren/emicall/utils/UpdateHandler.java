/*
 * Reacts to UpdateManager download outcomes. Code 0 shows a download-failed toast, 1 installs the
 * APK and 2 shows a no-storage toast, each then stopping the service; any other code stops it
 * through serviceIntent. Every message ends with a download_over broadcast.
 */
package com.obvaren.emicall.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class UpdateHandler extends Handler {
	UpdateHandler(final UpdateManager manager2) {
		this.manager = manager2;
	}

	final UpdateManager manager;

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				Toast.makeText(manager, manager.getString(R.string.edit_download_faild_message),
						Toast.LENGTH_SHORT).show();
				manager.stopSelf();
				break;
			case 1:
				UpdateManager.installApk(manager);
				manager.stopSelf();
				break;
			case 2:
				Toast.makeText(manager, manager.getString(R.string.no_sdcard),
						Toast.LENGTH_SHORT).show();
				manager.stopSelf();
				break;
			default:
				manager.stopService(manager.serviceIntent);
				break;
		}

		final Intent intent = new Intent("download_over");
		manager.sendBroadcast(intent);
	}
}
