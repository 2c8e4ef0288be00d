/*
 * Shows delete progress for the customer info screen. Code 2 opens a cancelable LoadingDialog in
 * waitDialog, and code 3 closes it and checks arg1. On 0 the screen sets a RESULT_CANCELED result
 * carrying a delete_customer_info extra, then finishes. Any other arg1 shows a failure toast.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

final class CustomerInfoDetailsHandler extends Handler {

	final CustomerInfoDetailsActivity activity;
	CustomerInfoDetailsHandler(CustomerInfoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.waitDialog = new LoadingDialog(
					activity,
					activity.getResources().getString(R.string.delete_user_wait));
			activity.waitDialog.setCancelable(true);
			activity.waitDialog.show();
			break;
		case 3:
			activity.waitDialog.dismiss();
			// 删除客户
			if (msg.arg1 == 0) {

				Intent intent = new Intent();
				intent.putExtra("delete_customer_info", "delete_customer_info");
				activity.setResult(Activity.RESULT_CANCELED, intent);
				activity.finish();
			} else
				Toast.makeText(activity, R.string.delete_customer_fail,
						Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

}
