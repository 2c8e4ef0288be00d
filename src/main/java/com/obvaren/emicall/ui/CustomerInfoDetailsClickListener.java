/*
 * Handles each clickable view on the customer info screen by id. Back returns update_data and the
 * displayed name as a result when needsRefresh is set, then finishes. Three call buttons and three
 * message buttons dial, or open an SMS compose screen, for the record's mobile number or the
 * numbers in the second and third telephone fields. The remaining ids close the menu dialog, open
 * outside check-in records for this customer, or show the operation menu.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideRecordsActivity;
import com.obvaren.emicall.utils.CallUtils;

final class CustomerInfoDetailsClickListener implements OnClickListener {
	final CustomerInfoDetailsActivity activity;
	CustomerInfoDetailsClickListener(CustomerInfoDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customer_info_details_back:
			// The data is sent with RESULT_CANCELED, so a caller has to read the update_data extra
			// rather than the result code to learn that something changed.
			if (activity.needsRefresh) {
				Intent intent = new Intent();
				intent.putExtra("update_data", activity.needsRefresh);
				intent.putExtra("cm_name", activity.nameView.getText()
						.toString());
				activity.setResult(Activity.RESULT_CANCELED, intent);
			}
			activity.finish();
			break;
		case R.id.iv_combin_adapter_call_1:
			if (activity.customerItem != null) {
				CallUtils.callNumber(activity, activity.customerItem.cm_mobile,
						activity.getClass().getName());
			}
			break;
		case R.id.iv_combin_adapter_call_2:
			// The second and third numbers come from what the text views show, not from
			// customerItem, and are passed on without an empty check.
			CallUtils.callNumber(activity,
					activity.telephoneView2.getText().toString(),
					activity.getClass().getName());
			break;
		case R.id.iv_combin_adapter_call_3:
			CallUtils.callNumber(activity,
					activity.telephoneView3.getText().toString(),
					activity.getClass().getName());
			break;
		// Like the call button, this checks customerItem for null before reading its
		// mobile number.
		case R.id.message_1: {
			if (activity.customerItem == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("smsto:"
					+ activity.customerItem.cm_mobile));
			activity.startActivity(intent);
			break;
		}
		case R.id.message_2: {
			Intent smsIntent = new Intent();
			smsIntent.setAction(Intent.ACTION_SENDTO);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.setData(Uri.parse("smsto:"
					+ activity.telephoneView2.getText().toString()));
			activity.startActivity(smsIntent);
			break;
		}
		case R.id.message_3: {
			Intent smsIntent = new Intent();
			smsIntent.setAction(Intent.ACTION_SENDTO);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.setData(Uri.parse("smsto:"
					+ activity.telephoneView3.getText().toString()));
			activity.startActivity(smsIntent);
			break;
		}
		case R.id.txt_cancel:
			activity.menuDialog.dismiss();
			break;
		case R.id.tv_outside_check_in_records: {
			Intent toRecords = new Intent(activity, OutsideRecordsActivity.class);
			toRecords.putExtra("cid", activity.customerId);
			activity.startActivity(toRecords);
			break;
		}
		case R.id.btn_operate_customer_mode_menu:
			activity.showMenuDialog();
			break;
		}
	}

}
