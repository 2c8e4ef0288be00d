/*
 * Reports a failed apply request to the activity. It logs the Volley error, then posts message 3
 * whose payload is the status "-1" paired with the activity's current lastPath, the same
 * two-element String[] shape that ApplyResponseListener sends.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvaren.emicall.utils.Logger;

/**
 * 申请生效的错误监听。
 *
 */
final class ApplyErrorListener implements Response.ErrorListener {

	final EnterpriseRingsActivity activity;
	ApplyErrorListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError volleyError) {

		Logger.errorWithThrowable("EnterpriseRingsActivity",
				volleyError.getMessage(), volleyError);
		String[] ringinfo = new String[] { "-1", "" };
		ringinfo[1] = activity.lastPath;
		Message msg = new Message();
		msg.what = 3;
		msg.obj = ringinfo;
		activity.messageHandler.sendMessage(msg);
	}
}
