package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsGroup;

/**
 * On click, passes this group's normal members and the localized "normal" label to the member
 * adapter.
 */
final class StatisticsClickListener implements View.OnClickListener {
	final StatisticsAdapter adapter;
	final int position;
	StatisticsClickListener(StatisticsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View view) {
		this.adapter.memberAdapter
				.buildStateText(
						((StatisticsGroup) this.adapter.statistics
								.get(this.position)).normal,
						this.adapter.context
								.getString(R.string.normal));
	}
}
