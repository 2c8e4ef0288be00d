package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

/**
 * Long-click handler that broadcasts a "position" intent.
 */
final class PositionLongClickListener8 implements View.OnLongClickListener {
	final MessageAdapter adapter;
	PositionLongClickListener8(MessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent("position");
		adapter.context.sendBroadcast(intent);
		// Returning false leaves the long click unconsumed, so other handlers on the view still
		// run.
		return false;
	}
}
