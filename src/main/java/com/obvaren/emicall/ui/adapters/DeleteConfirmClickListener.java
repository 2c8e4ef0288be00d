/*
 * Handles confirmation of a call-log delete. Live items and uncancelled teleconferences are
 * refused with a toast. Otherwise it deletes the stored row and any teleconference recording, and
 * removes the item from the adapter's list at the captured position. It then refreshes the list
 * and broadcasts "calllogs_update" for other screens.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.ToastUtils;

import java.io.File;

final class DeleteConfirmClickListener implements View.OnClickListener {
	final CallLogLongClickListener longClickListener;
	final AlertDialog dialog;

	DeleteConfirmClickListener(CallLogLongClickListener longClickListener,
			AlertDialog dialog) {
		this.longClickListener = longClickListener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		boolean canDeleteLog = false;
		// A delete is allowed only for ended items that are either not teleconferences or are
		// cancelled teleconferences.
		if (!longClickListener.item.isStillOn()) {
			if (longClickListener.item.getName().contains("teleconf")
					&& !longClickListener.item.getCancel().equals("canceled")) {
				canDeleteLog = false;
			} else {
				canDeleteLog = true;
			}
		} else {
			canDeleteLog = false;
		}

		// On refusal the dialog stays open; it closes only after a successful delete.
		if (!canDeleteLog) {
			ToastUtils.showToast(longClickListener.adapter.context,
					R.string.tele_conference_delete_error);
		} else {
			// An id of -1 means the item has no stored row, so it is only removed from the list.
			if (longClickListener.item.getId() != -1L) {
				DBHelper.getInstance();
				DBHelper.deleteCallLogById(longClickListener.item.getId());

				if (longClickListener.item.getName().contains("teleconf")) {
					// The recording path joins the external storage root, a fixed folder path and
					// the item name, so a name "x" gives
					// ".../EmiCall/TeleConference/records/x.mp3".
					String recordPath = ExternalStoragePaths
							.getExternalStoragePath()
							+ "EmiCall/TeleConference/"
							+ "records/"
							+ longClickListener.item.getName() + ".mp3";
					File deleteFile = new File(recordPath);
					if (deleteFile.exists()) {
						deleteFile.delete();
					}
				}

			}
			// The item is removed by the position captured when its row was bound.
			longClickListener.adapter.callLogs.remove(longClickListener.position);
			longClickListener.adapter
					.setCallLogs(longClickListener.adapter.callLogs);
			longClickListener.adapter.notifyDataSetChanged();
			Intent intent = new Intent("calllogs_update");
			longClickListener.adapter.context.sendBroadcast(intent);
			dialog.cancel();
		}
	}
}
