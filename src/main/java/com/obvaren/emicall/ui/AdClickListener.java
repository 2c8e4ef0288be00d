/*
 * Opens AdDetailActivity from the fragment's context with an explicit intent carrying no extras
 * whenever the ad view is clicked.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

/**
 * 点击广告监听
 */
final class AdClickListener implements View.OnClickListener {
	final AppFragment fragment;
    AdClickListener(AppFragment appFragment) {
		fragment = appFragment;
	}


	@Override
	public final void onClick(View arg0) {
		
        Intent intent = new Intent();
        intent.setClass(fragment.context, AdDetailActivity.class);
        fragment.context.startActivity(intent);
       
	}
}
