/*
 * Handles today's member fetch for AttendanceDetailFragment. The result is one StatisticsGroup
 * whose statistics_member list is appended to the fragment's members. A non-empty list binds or
 * refreshes the adapter; an empty one shows the empty view. onCancel runs in both cases. Nothing
 * happens when the fragment has no activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.models.StatisticsMember;
import com.obvaren.emicall.ui.adapters.StatisticsMemberAdapter;

import java.util.List;

final class MemberLoadCallback implements Callback {
	final AttendanceDetailFragment fragment;

	MemberLoadCallback(AttendanceDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(Object obj) {
		// The response carries a whole group; only its member list is used.
		StatisticsGroup group = (StatisticsGroup)obj;
		if (fragment.getActivity() != null) {
			List<StatisticsMember> data = group
					.statistics_member;
			if (fragment.members != null)
				fragment.members.addAll(data);
			// Checks the list after appending, so a destroyed fragment whose members list is null
			// gets the empty view.
			if (fragment.members != null && fragment.members.size() > 0) {
				if (fragment.adapter == null) {
					fragment.adapter = new StatisticsMemberAdapter(fragment.members, fragment.getActivity());
					fragment.listView.setAdapter(fragment.adapter);
				} else {
					fragment.adapter.setStatistics(fragment.members);
					fragment.adapter.notifyDataSetChanged();
				}
			} else
				fragment.listView.setEmptyView(fragment.emptyView);
			fragment.callback.onCancel();
		}
	}

	@Override
	public final void onFailture(Integer code, String message) {
		if (fragment.getActivity() != null) {
			// A failed fetch also shows the empty view, then ends the progress and shows the
			// message.
			fragment.listView.setEmptyView(fragment.emptyView);
			fragment.callback.onCancel();
			Toast.makeText(fragment.getActivity(), message.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
