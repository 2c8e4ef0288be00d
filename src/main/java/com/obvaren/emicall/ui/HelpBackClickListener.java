/*
 * Handles the help screen's back button. If the web view is off the home page, back returns it
 * there. Otherwise back closes the activity.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;

final class HelpBackClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.help_back:
			// With no web view, or no URL loaded yet, there is nothing to navigate back within, so
			// the activity closes.
			if (this.activity.webView != null && this.activity.webView.getUrl() != null)
			{
				if (this.activity.webView.getUrl().equals(this.activity.mHomePageUrl))
				{
					this.activity.finish();
				}
				else
				{
					this.activity.webView.loadUrl(this.activity.mHomePageUrl);
					// The other title bar is shown again while the home page reloads.
					this.activity.OtherTitleLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				this.activity.finish();
			}
			break;
		default:;
		}
	}

	HelpBackClickListener(HelpActivity activity)
	{
		this.activity = activity;
	}

	final HelpActivity activity;
}
