/*
 * Drives the request-to-speak animation for one member row: the head shadow shows when it starts
 * and the request icon when it ends.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.view.animation.Animation;

final class RequestAnimationListener implements Animation.AnimationListener {
	final ConferenceMemberAdapter adapter;
	final ConferenceMemberAdapter.ConferenceMemberViewHolder holder;
	
	RequestAnimationListener(ConferenceMemberAdapter adapter,
			ConferenceMemberAdapter.ConferenceMemberViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		holder.im_head_request.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		holder.iv_request.setVisibility(View.VISIBLE);
		// Clearing requestNumber means the next bind shows the request views directly instead of
		// replaying the animation.
		adapter.requestNumber = "";
	}
}
