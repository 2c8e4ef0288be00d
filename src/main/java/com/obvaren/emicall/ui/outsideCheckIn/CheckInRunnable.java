/*
 * Sends the check-in request on a worker thread and reports the outcome to the activity's handler
 * as message 6 (success) or 7 (failure).
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.os.Message;
import android.text.TextUtils;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.DeviceInfoUtils;
import com.obvaren.emicall.utils.Logger;

// 使用randkey提交签到，并把结果发给handler
final class CheckInRunnable implements Runnable {
	final OutsideCheckInActivity activity;

	CheckInRunnable(OutsideCheckInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String prefRandKey = DeviceInfoUtils.getRandKey(activity.app);
		Logger.info("OutsideCheckInActivity", "prefRandKey:" + prefRandKey);
		// The address is cut to its first 50 characters before sending, e.g. a 62-character
		// address loses its last 12.
		if (!TextUtils.isEmpty(activity.address) && activity.address.length() > 50) {
			activity.address = activity.address.substring(0, 50);
		}
		// A nonzero customerId sends a check-in linked to that customer, passing the id as a
		// string; zero means no customer and uses the plain check-in call.
		if (activity.customerId != 0) {
			activity.mCheckInResult = WebService.getInstance().checkinInternal(
					activity.longitude, activity.latitude, activity.address, prefRandKey, activity.checkInAddress,
					activity.remarkEditText.getText().toString(),
					String.valueOf(activity.customerId));
		} else {
			activity.mCheckInResult = WebService.getInstance().checkin2(activity.longitude,
					activity.latitude, activity.address, prefRandKey, activity.checkInAddress,
					activity.remarkEditText.getText().toString());
		}
		// The progress dialog is closed on both paths, before the result message is sent.
		activity.mProgressDialog.dismiss();

		Message msg = Message.obtain();
		// Only status "0" counts as success. A null result or any other status clears running and
		// sends message 7 carrying the status, or null, for CheckInHandler to choose its toast.
		// Success sends message 6 and leaves running as it was.
		if (activity.mCheckInResult == null
				|| !"0"
						.equals(activity.mCheckInResult.status)) {
			activity.running = false;
			msg.what = 7;
			msg.obj = activity.mCheckInResult != null ? activity.mCheckInResult.status : null;
		} else {
			Logger.info("OutsideCheckInActivity",
					"checkIn(), mCheckInResult.status:"
							+ activity.mCheckInResult.status
							+ ", time:"
							+ activity.mCheckInResult.info
							+ ", type:"
							+ activity.mCheckInResult.sStatus
							+ ", randkey:" + activity.mCheckInResult.randKey);
			msg.what = 6;
		}
		activity.handler.sendMessage(msg);
	}
}
