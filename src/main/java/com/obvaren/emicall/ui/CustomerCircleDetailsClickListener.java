/*
 * Dispatches clicks on the customer details screen by view id. Back closes the screen, and search
 * opens the more-info search for this customer. The menu button shows the menu dialog and its
 * cancel closes it. Add-record opens AddNewRecordActivity with the customer id and name, and the
 * call button dials the customer's mobile.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.CallUtils;

final class CustomerCircleDetailsClickListener implements OnClickListener {

	final CustomerCircleDetailsActivity activity;

	CustomerCircleDetailsClickListener(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customer_circle_details_back:
			activity.finish();
			break;
		case R.id.btn_customer_circle_details_search:
			Intent intent1 = new Intent(activity,
					CustomerCircleSearchMoreInfoActivity.class);
			intent1.putExtra("cid", activity.customerId);
			activity.startActivity(intent1);
			break;
		case R.id.btn_customer_circle_details_menu:
			activity.showMenuDialog();
			break;
		case R.id.txt_cancel:
			activity.menuDialog.dismiss();
			break;
		case R.id.btn_add_new_record:
			Intent intent2 = new Intent(activity,
					AddNewRecordActivity.class);
			intent2.putExtra("cid", activity.customerId);
			intent2.putExtra("cm_name", activity.customerName);
			activity.startActivity(intent2);
			break;
		case R.id.btn_customer_details_call: {
			// Dialing is skipped without notice when the customer has not been loaded or has no
			// mobile number; TextUtils.isEmpty covers both null and an empty string.
			if (activity.customer != null && !TextUtils.isEmpty(activity.customer.cm_mobile)) {
				CallUtils.callNumber(activity, activity.customer.cm_mobile, "com.phone.action.DIALER");
			}
			break;
		}
		}
	}
}
