/*
 * Exits the guide when the exit view is clicked. It logs the click and then reaches the guide
 * activity through the page-change listener it was built with.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class GuideExitClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		Logger.info("GuideViewActivity", "Do Exit on Click!");
		this.listener.activity.exitGuide();
	}

	GuideExitClickListener(GuideViewActivity.GuidePageChangeListener listener)
	{
		this.listener = listener;
	}

	final GuideViewActivity.GuidePageChangeListener listener;
}
