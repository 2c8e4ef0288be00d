/*
 * Broadcast receiver that mirrors file-transfer progress for the picture shown in a PhotoBrowser.
 * It acts only on file_trans_update_item broadcasts whose FileItem name matches the browser's file
 * name. While downloading it sets the browser's downloading flag and swaps the original-picture
 * view for the progress layout. On download_finish it clears the flag and hides both.
 */
package com.obvaren.emicall.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

final class DownloadProgressReceiver extends BroadcastReceiver {
	final PhotoBrowser browser;
	DownloadProgressReceiver(PhotoBrowser photoBrowser) {
		this.browser = photoBrowser;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("file_trans_update_item")) {
			FileItem item = (FileItem)(intent.getSerializableExtra("file_trans_file_item"));
			String fName = item.getName();
			Logger.info(PhotoBrowser.TAG, "onReceive()...,fName:" + fName + ",name:" + browser.fileName);
			
			// The browser's name carries the original-picture prefix and the transfer item's name
			// does not, so the prefix is stripped before comparing.
			if (fName.equals(browser.fileName.replace(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, ""))) {
				
				// show progress
				if (item.fileTransState.equals("downloading")
					|| item.fileTransState.equals("download_continue")) {
					browser.downloading = true;
					browser.originalPicView.setVisibility(View.GONE);
					browser.progressLayout.setVisibility(View.VISIBLE);
					// A progress of -1 leaves the bar at its previous value; the text is set
					// either way.
					int progress = Integer.valueOf(item.fileTransProgress);
					if (progress != -1)
						browser.progressBar.setProgress(progress);
					browser.progressText.setText(progress + "%");
				}
				
				if (item.fileTransState.equals("download_finish")) {
					browser.downloading = false;
					browser.originalPicView.setVisibility(View.GONE);
					browser.progressLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
