/*
 * Parses the reply to an IVR apply request. It stores the returned exec time as the activity's
 * pending path and sends message 3 to the activity's handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import org.json.JSONObject;

import com.obvaren.emicall.utils.Logger;

final class IvrApplyResponseListener implements com.android.volley.Response.Listener
{
	@Override
	public final void onResponse(Object response)
	{
		String mResponse = (String)response;
		Logger.info("IVRRingsActivity", "applyRequest()..., received:{" + mResponse + "}");
		// Result layout is [status, exec time].
		String[] result = {"0",""};
		String sessionData = new String(mResponse);
		try
		{
			JSONObject json = new JSONObject(sessionData);
			result[0] = json.getInt("status") + "";
			if (result[0].equals("0"))
			{
				// The data field is read as a string and parsed again. For example, status 0 with
				// data {"execTime":"T"} gives ["0","T"], while status 2 gives ["2",""].
				JSONObject data = new JSONObject(json.getString("data"));
				result[1] = data.getString("execTime");
			}
			else
			{
				result[1] = "";
			}
		}
		catch (Exception e)
		{
			// A parse error marks the result "-1". The second element keeps whatever was set
			// before the error.
			result[0] = "-1";
			e.printStackTrace();
		}

		this.activity.pendingPath = result[1];
		result[1] = this.activity.pendingPath;

		Message msg = new Message();
		msg.what = 3;
		msg.obj = result;
		this.activity.handler.sendMessage(msg);
	}

	IvrApplyResponseListener(IVRRingsActivity activity)
	{
		this.activity = activity;
	}

	final IVRRingsActivity activity;
}
