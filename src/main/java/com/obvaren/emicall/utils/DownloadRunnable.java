/*
 * Runs the APK download for UpdateManager. Without 10 MB free it sends message code 2, and an
 * exception from download sends code 0; UpdateHandler turns both into a toast and stops the
 * service.
 */
package com.obvaren.emicall.utils;

import com.obvaren.emicall.account.FileDownloadTask;

final class DownloadRunnable implements Runnable {
	DownloadRunnable(final UpdateManager manager2) {
		this.manager = manager2;
	}

	final UpdateManager manager;

	@Override
	public final void run() {
		// requires 10 MB of free space
		if (!FileDownloadTask.hasSpaceFor(10485760L)) {
			manager.message.what = 2;
			manager.handler.sendMessage(manager.message);
			return;
		}

		try {
			manager.download(manager.downloadUrl, manager.apkFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();

			manager.message.what = 0;
			manager.handler.sendMessage(manager.message);
		}
	}
}
