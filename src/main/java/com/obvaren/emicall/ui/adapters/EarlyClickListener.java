/*
 * Click handler for one statistics row: it reads the StatisticsGroup at the stored position from
 * the owner's items and asks the owner's callback to show that group's early entries, titled with
 * the early string.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsGroup;

final class EarlyClickListener implements View.OnClickListener
{
	final StatisticsAdapter owner;
	final int position;

	EarlyClickListener(StatisticsAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	public void onClick(View view) {
		StatisticsGroup statisticsGroup = (StatisticsGroup) this.owner.items
				.get(this.position);
		this.owner.callback.showGroupDetail(statisticsGroup.early,
				this.owner.context.getString(R.string.early));
	}
}
