/*
 * Intercepts link clicks in the help web view.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvaren.emicall.utils.Logger;

final class HelpWebViewClient extends WebViewClient
{
	/**
	 * Returning true means the WebView never loads the URL on its own. One branch hands the URL to
	 * a CALL intent. The other shows the title bar and loads the URL in the same view.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Logger.info("HelpActivity", "setWebViewClient()..., click url:" + url);
		if (url.startsWith(""))
		{
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse(url));
			this.activity.startActivity(intent);
		}
		else
		{
			url.equals(this.activity.mHomePageUrl);
			this.activity.OtherTitleLayout.setVisibility(View.VISIBLE);
			view.loadUrl(url);
		}
		return true;
	}

	HelpWebViewClient(HelpActivity activity)
	{
		this.activity = activity;
	}

	final HelpActivity activity;
}
