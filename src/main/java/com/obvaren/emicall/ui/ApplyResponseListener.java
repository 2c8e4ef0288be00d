/*
 * Parses the apply response and forwards it to the activity's handler as message 3, carrying a
 * String[] of {status, execTime}. The execTime is also stored in activity.lastPath, so a later
 * ApplyErrorListener reports the last value this listener set.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

/**
 * 申请生效的响应监听。
 *
 */
final class ApplyResponseListener implements Response.Listener<String> {

	final EnterpriseRingsActivity activity;
	ApplyResponseListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Logger.info("EnterpriseRingsActivity", "applyRequest()..., received:{"
				+ response + "}");

		// ret[0] starts null, but every path below sets it: either to the parsed status or, if the
		// JSON cannot be read, to "-1".
		String[] ret = new String[] { null, "" };
				response = new String(response);
				try {
					JSONObject jo = new JSONObject(response);
					int result;
					result = jo.getInt("status");
					ret[0] = "" + result;
					// Only status 0 is read for data, whose execTime becomes ret[1]; any other
					// status leaves it empty. A failure anywhere, even after the status was read,
					// turns ret[0] into "-1".
					if (result == 0) {

						String data = jo.getString("data");
						JSONObject o = new JSONObject(data);
						ret[1] = o.getString("execTime");
					} else {

						ret[1] = "";
					}
				} catch (Exception e) {
					ret[0] = "-1";
					e.printStackTrace();
				}

		// This is overwritten on every response, so after a non-zero status or a parse failure
		// lastPath becomes the empty string.
		activity.lastPath = ret[1];

		String[] ringinfo = new String[] { "0", "" };
		ringinfo[0] = ret[0];

		ringinfo[1] = activity.lastPath;

		Message msg = new Message();
		msg.what = 3;
		msg.obj = ringinfo;
		activity.messageHandler.sendMessage(msg);
		 
	}
}
