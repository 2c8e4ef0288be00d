/*
 * Receives today's statistics groups from WebService for AttendanceCalendarFragment. On success it
 * appends them to the fragment's list, binds or refreshes the adapter, and calls onClear. On
 * failure it calls onClear and shows the message in a short Toast. Both paths return without
 * touching the fragment when it has no activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.ui.adapters.StatisticsAdapter;
import com.obvaren.emicall.utils.Logger;

import java.util.List;

final class GroupLoadCallback implements Callback {
	final AttendanceCalendarFragment fragment;

	GroupLoadCallback(AttendanceCalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(Object obj) {
		// The result is cast unchecked to a list of groups.
		List<StatisticsGroup> data = (List<StatisticsGroup>)obj;
		if (fragment.getActivity() == null) {
			Logger.info("StatisticListFragment", "getActivity():"
					+ fragment.getActivity());
			return;
		}

		// Appends to the list that loadGroups cleared before the fetch, so only this day's groups
		// are shown.
		for (StatisticsGroup statics : data) {
			fragment.groups.add(statics);
			Logger.info("StatisticListFragment", "onSuccess()...,data:"
					+ statics.toString());
		}

		if (fragment.adapter == null) {
			// Passes the fragment's callback to the adapter.
			fragment.adapter = new StatisticsAdapter(fragment.groups, fragment.getActivity(), fragment.callback);
			fragment.listView.setAdapter(fragment.adapter);
		} else {
			fragment.adapter.setData(fragment.groups);
			fragment.adapter.notifyDataSetChanged();
		}
		fragment.callback.onClear();
	}

	@Override
	public final void onFailture(Integer code, String message) {
		if (fragment.getActivity() == null) {
			Logger.info("StatisticListFragment", "getActivity():"
					+ fragment.getActivity());
			return;
		}
		// onClear is called before the Toast so the list stops loading even when the request
		// fails.
		fragment.callback.onClear();
		Toast.makeText(fragment.getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
	}
}
