/*
 * Turns a customer-event alarm broadcast into a notification: the extras are read, the call
 * service is woken before the notification is shown, and the event clock row for that id is then
 * updated.
 */
package com.obvaren.emicall.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.Logger;

public class CustomerEventAlarmReceiver extends BroadcastReceiver
{
	private EmiCallApplication app;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.info("CustomerEventAlarmReceiver", "onReceive");
		app         	= (EmiCallApplication) context.getApplicationContext();
		String peer       = intent.getStringExtra("cm_name");
		// A missing id extra yields 0, and that 0 then reaches both the notification and the
		// database update.
		int id        = intent.getIntExtra("id", 0);
		String e_name   = intent.getStringExtra("e_name");
		String e_detail = intent.getStringExtra("e_detail");
		app.getCallService().wakeUp();
		app.getCallService().showCustomerEventNotification(peer, id, e_name, e_detail);
		
		DBHelper.getInstance().updateEventClock(id, "0", "");
	}
}
