/*
 * Reacts to the broadcasts addressed to the dial-back screen: a dismiss, a call-state change and a
 * request to exit the call.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.models.WebCustomerInfo;

final class DialBackReceiver extends BroadcastReceiver {
	final DialBackActivity activity;

	DialBackReceiver(DialBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.emicall.dismiss")) {
			// A callee number starting with "9" has that first character dropped before the CRM
			// lookup. Example: "9123" is looked up as "123". Either way the activity then
			// finishes.
			if (activity.calleeNumber.startsWith("9")) {
				WebCustomerInfo.getInstance()
						.getCRMItemByPhone(activity,
								activity.calleeNumber.substring(1));
			} else {
				WebCustomerInfo.getInstance().getCRMItemByPhone(activity,
						activity.calleeNumber);
			}

			activity.finish();
		} else if (action.equals("com.service.CALL_CHANGED")) {
			Bundle callInfo = intent.getExtras();
			// Stores the session from the "call_info" extra; DialBackHandler later reads it to
			// decide whether message 1 shows the error.
			activity.callSession = ((SipCallSession) callInfo
					.getParcelable("call_info"));
			activity.callSession.getCallState();
		} else if (action.equals("exit_call")) {
			// Shows the ongoing-call toast, then closes the screen.
			Toast.makeText(activity,
					activity.getResources().getString(R.string.ongoing_call),
					Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
