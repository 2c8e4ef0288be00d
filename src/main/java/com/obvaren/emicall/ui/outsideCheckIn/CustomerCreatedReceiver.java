/*
 * When a customer-created broadcast arrives, looks up the new customer's name by cid in the
 * customer content provider. It then returns the name and cid to the caller as RESULT_OK and
 * finishes the associate-customers screen.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.utils.Logger;

/**
 * 接收外勤签到创建客户完成的广播，把客户名称和cid作为结果返回
 */
final class CustomerCreatedReceiver extends BroadcastReceiver{
	final AssociateCustomersActivity activity;

	CustomerCreatedReceiver(AssociateCustomersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("AssociateCustomersActivity", "onReceive....,action:" + action);
		// 外勤签到创建客户成功
		if ("mode_create_by_outside_check_in".equals(action)) {
			// A missing cid extra defaults to 0, and the query then looks for cid 0.
			int cid = intent.getIntExtra("cid", 0);
			Cursor cursor = activity.getContentResolver().query(ApiUris.CUSTOMER_URI
					,new String[] { "cm_name" }
					,"cid = ?"
					,new String[]{String.valueOf(cid)}
					,null);
			// The name stays empty when the cursor is null or has no rows; if several rows match,
			// the last row's name is kept.
			String customerName = "";
			if(cursor != null){
				while (cursor.moveToNext()) {
					customerName = cursor.getString(cursor.getColumnIndex("cm_name"));
				}
				cursor.close();
			}
			Logger.info("AssociateCustomersActivity", "onReceive..." +
					"customerName:" + customerName + "," +
					"cid:" + cid);
			Intent resultIntent = new Intent();
			resultIntent.putExtra("customerName", customerName);
			resultIntent.putExtra("cid", cid);
			// setResult must come before finish, or the caller does not receive the name and cid.
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		}
	}

}
