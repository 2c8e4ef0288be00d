/*
 * Checks on a worker thread whether a help URL answers a HEAD request with status 200. It reports
 * the outcome to the activity's handler as message 2 for success or 3 for failure. The HTTP client
 * is created on first use and kept on the activity for later checks.
 */
package com.obvaren.emicall.ui;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.obvaren.emicall.utils.Logger;

final class HelpUrlCheckThread extends Thread
{
	@Override
	public final void run()
	{
		boolean check = false;
		if (this.activity.client == null)
		{
			this.activity.mHttpParams = new BasicHttpParams();
			// The client waits at most 3 seconds to connect and 5 seconds for data, so the check
			// ends quickly on a slow network.
			HttpConnectionParams.setConnectionTimeout(this.activity.mHttpParams, 3000);
			HttpConnectionParams.setSoTimeout(this.activity.mHttpParams, 5000);
			this.activity.client = new DefaultHttpClient(this.activity.mHttpParams);
		}

	    try
		{
			HttpHead httpHead = new HttpHead(this.url);
			// HEAD fetches only the status line and headers, not the page body. Any status other
			// than 200, including redirects, counts as failure.
			check = this.activity.client.execute(httpHead).getStatusLine().getStatusCode() == 200;
		}
		catch (Exception e)
		{
			// Any exception, such as a timeout or a bad URL, is logged and reported as failure.
			Logger.errorWithThrowable("HelpActivity", e.getMessage(), e);
			check = false;
		}

		if (check)
		{
			this.activity.mHandler.sendEmptyMessage(2);
		}
		else
		{
			this.activity.mHandler.sendEmptyMessage(3);
		}
	}

	HelpUrlCheckThread(HelpActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}

	final HelpActivity activity;
	final String url;
}
