/*
 * Service task that routes a broadcast intent to the dynamic receiver: on execute it first asks
 * the receiver to resolve the intent's action, then passes the context, the intent and that action
 * to handleIntent.
 */
package com.obvaren.emicall.service.receiver;

import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class DynamicReceiverTask extends 	SipService.ServiceTask
{
	final DynamicReceiver  receiver;
	final Intent            intent;
	final Context           context;
	
	DynamicReceiverTask(DynamicReceiver dynamicreceiver, Context context1, Intent intent1)
	{
		super();
		receiver = dynamicreceiver;
		context 	= context1;
		intent  	= intent1;
	}
	
	@Override
	public final void execute()
	{
		Logger.info("DynamicReceiver", "Task DynamicReceiver!");
		String s = receiver.resolveAction(intent);
		receiver.handleIntent(context, intent, s);
	}
}
