package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsGroup;

/**
 * On click, opens this group's normal members under the localized "normal" label (through the
 * adapter's callback).
 */
final class StatisticsClickListener implements View.OnClickListener {
	final StatisticsAdapter adapter;
	final int position;
	StatisticsClickListener(StatisticsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View view) {
		this.adapter.callback
				.onNameSet(
						((StatisticsGroup) this.adapter.items
								.get(this.position)).normal,
						this.adapter.context
								.getString(R.string.normal));
	}
}
