/*
 * Click handler for one statistics row: it reads the StatisticsGroup at the stored position from
 * the owner's items and asks the owner's callback to show that group's noOn entries, titled with
 * the no_check_in string.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsGroup;

final class NoCheckInClickListener implements View.OnClickListener
{
	final StatisticsAdapter owner;
	final int position;

	NoCheckInClickListener(StatisticsAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	public void onClick(View view) {
		StatisticsGroup statisticsGroup = (StatisticsGroup) this.owner.items
				.get(this.position);
		this.owner.callback.showGroupDetail(statisticsGroup.noOn,
				this.owner.context.getString(R.string.no_check_in));
	}
}
