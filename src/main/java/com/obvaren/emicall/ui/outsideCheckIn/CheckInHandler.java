/*
 * Handles check-in messages for the activity. Message 1 refreshes the clock, and message 3 starts
 * a check-in with an uploaded photo link. CheckInRunnable posts message 6 for success and message
 * 7 for failure. On success the handler stamps the check-in time, increments the stored count, and
 * shows a success dialog that closes three seconds later. It then resets the form, location and
 * photo link for the next check-in.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.CheckinSuccessDialog;

final class CheckInHandler extends Handler{
	final OutsideCheckInActivity activity;

	CheckInHandler(OutsideCheckInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.refreshTimeDisplay();
			break;
		case 3:
			String[] thisStr =  (String[]) msg.obj;
			activity.startCheckIn(thisStr[0]);
			Logger.info("OutsideCheckInActivity", "handleMessage()："
					+ ", CHECK_IN_UPLOAD_NAMTSO..."
					+ ", link:" + thisStr[0]+ " ,name" + thisStr[1]);
			break;
		case 6:
			// 签到成功
			long time = System.currentTimeMillis()
					- JsonOperations.getTimeDiff(activity);
			activity.flagStore.put(
					"outside_check_in_current_date",String.valueOf(time));
			String checkCount = activity.flagStore
					.get("outside_check_count");
			// A missing count starts from 0, so the first success stores "1"; a stored value that
			// is not a number resets to "0" instead of incrementing.
			if (TextUtils.isEmpty(checkCount)) {
				checkCount = "0";
			}
			try {
				checkCount = String.valueOf(Integer
						.parseInt(checkCount) + 1);
			} catch (NumberFormatException e) {
				checkCount = "0";
				Logger.error("OutsideCheckInActivity", "NumberFormatException:" + e.toString());
			}
			activity.flagStore.put("outside_check_count",
					checkCount);
			activity.countView.setText(checkCount);
			// Takes the first seven characters of the clock text for the dialog; the time view
			// must hold at least seven characters or substring throws
			// StringIndexOutOfBoundsException.
			String nowTimeStr = activity.timeView.getText().toString()
					.substring(0, 7);

			final CheckinSuccessDialog checkinDialog = new CheckinSuccessDialog(
					activity);
			checkinDialog.setTime(nowTimeStr);
			checkinDialog.show();
			// Posting to the activity's handler dismisses the success dialog 3000 ms after it is
			// shown.
			activity.handler.postDelayed(new DismissDialogRunnable(this,checkinDialog), 3000);
			// 复位次数和图标
			activity.initLocation();
			activity.loadMonthlyCheckInCount(activity.app);
			activity.customerNameView.setText("");
			activity.remarkEditText.setText("");
			activity.photoButton.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.outside_photo_selecter));
			// Clearing checkInAddress means the next check-in carries no photo link until a new
			// upload broadcast sets one.
			activity.checkInAddress = null;
			OutsideCheckInActivity.access$11000(activity);
			OutsideCheckInActivity.access$10600(activity);
			OutsideCheckInActivity.access$11100(activity);
			break;
		case 7:
			// 签到失败
			Object errorMsg = msg.obj;
			// The failure status picks the toast: "3" shows the randkey error, "4" the network
			// failure, and anything else, including null when no result came back, the generic
			// failure text.
			if ("3".equals(errorMsg)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.randkey_error),
						Toast.LENGTH_LONG).show();
			} else if ("4".equals(errorMsg)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.net_fail),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.check_in_failed),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
