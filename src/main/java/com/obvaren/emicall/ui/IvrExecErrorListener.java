/*
 * Reports a failed IVR exec request to the ringtone activity's handler. It sends message 2 with
 * the result ["-1", exec time, cancel time].
 */
package com.obvaren.emicall.ui;

import android.os.Message;

final class IvrExecErrorListener implements com.android.volley.Response.ErrorListener
{
	@Override
	public final void onErrorResponse(com.android.volley.VolleyError error)
	{
		String[] result = {"-1", firstValue, secondValue};
		Message msg = new Message();
		msg.what = 2;
		msg.obj = result;
		this.activity.handler.sendMessage(msg);
	}

	/**
	 * The two strings are captured when the listener is created, so the report carries the values
	 * from the moment the request was sent.
	 */
	IvrExecErrorListener(IVRRingsActivity activity, String executeSingle, String cancelTime)
	{
		this.activity = activity;
		this.firstValue = executeSingle;
		this.secondValue = cancelTime;
	}

	final IVRRingsActivity activity;
	final String firstValue;
	final String secondValue;
}
