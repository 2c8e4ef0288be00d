/*
 * Drives the help screen from message codes. Code 1 starts the load thread for the home page URL
 * and hides the loading layout. Code 2 shows the online page. Code 3 reports the load failure.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class HelpHandler extends Handler
{
	@Override
	public final void handleMessage(Message msg)
	{
		Logger.info("HelpActivity", "mHandler msg " + msg.what);

		switch(msg.what)
		{
		case 1:
			HelpActivity.startLoadThread(this.activity, this.activity.mHomePageUrl);
			this.activity.LoadRelativeLayout.setVisibility(View.GONE);
			break;
		case 2:
			// Code 2 is the code HelpUrlCheckThread sends after a 200 reply, so the page is loaded
			// only once the URL is known to answer.
			this.activity.loadWebView(this.activity.mHomePageUrl);
			this.activity.OnLineBottomLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			// Code 3 follows a failed check or a non-200 status.
			this.activity.LocalBottomLayout.setVisibility(View.GONE);
			Toast.makeText(this.activity, this.activity.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
			break;
		default:;
		}
	}

	HelpHandler(HelpActivity activity)
	{
		this.activity = activity;
	}

	final HelpActivity activity;
}
