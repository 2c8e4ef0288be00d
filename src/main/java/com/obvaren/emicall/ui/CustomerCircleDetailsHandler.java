/*
 * Drives progress and result UI for the details screen's background work, keyed by message code.
 * Codes 2 and 4 open a cancelable LoadingDialog for deleting a customer or refreshing its events.
 * Codes 3 and 5 close it and read arg1, where 0 means success. A successful delete finishes the
 * screen, a failed delete shows a toast, and a refresh shows a success or failure toast.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.LoadingDialog;

final class CustomerCircleDetailsHandler extends Handler {
	final CustomerCircleDetailsActivity activity;
	CustomerCircleDetailsHandler(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.loadingDialog3 = new LoadingDialog(activity,
					activity.getResources().getString(R.string.delete_user_wait));
			activity.loadingDialog3.setCancelable(true);
			activity.loadingDialog3.show();
			break;
		case 3:
			// Codes 3 and 5 dismiss loadingDialog3, so a 2 or 4 message must have created it
			// first.
			activity.loadingDialog3.dismiss();
			if (msg.arg1 == 0)
				activity.finish();
			else
				Toast.makeText(activity, R.string.delete_customer_fail,
						Toast.LENGTH_LONG).show();
			break;
		case 4:
			activity.loadingDialog3 = new LoadingDialog(activity,
					activity.getResources().getString(R.string.refresh_customer_event));
			activity.loadingDialog3.setCancelable(true);
			activity.loadingDialog3.show();
			break;
		case 5:
			activity.loadingDialog3.dismiss();
			if (msg.arg1 == 0) {
				Toast.makeText(activity, R.string.refresh_customer_success,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.refresh_customer_failed,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
