/*
 * Reports a failed IVR apply request to the ringtone activity's handler. It sends message 3 with
 * status "-1" and the activity's pending path.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;

final class IvrApplyErrorListener implements com.android.volley.Response.ErrorListener
{
	@Override
	public final void onErrorResponse(com.android.volley.VolleyError error)
	{
		Logger.errorWithThrowable("IVRRingsActivity", error.getMessage(), error);
		String[] result = {"-1", ""};
		result[1] = this.activity.pendingPath;
		Message msg = new Message();
		// Code 3 is the same code the success listener sends, so the handler tells failure from
		// success by the first element of the result.
		msg.what = 3;
		msg.obj = result;
		this.activity.handler.sendMessage(msg);
	}

	IvrApplyErrorListener(IVRRingsActivity activity)
	{
		this.activity = activity;
	}

	final IVRRingsActivity activity;
}
