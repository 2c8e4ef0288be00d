/*
 * Handles a member fetch for a past day that DBHelper did not yet hold. It works like
 * MemberLoadCallback, but a non-empty result is first saved through DBHelper, keyed by the
 * fragment's statisticsId and timestamp, and then shown. Empty results are shown as the empty view
 * and not saved. A failure shows the message and the empty view. Every path that runs ends with
 * onCancel, and nothing happens without an attached activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.models.StatisticsMember;
import com.obvaren.emicall.ui.adapters.StatisticsMemberAdapter;

import java.util.List;

final class MemberLoadSaveCallback implements Callback {
	final AttendanceDetailFragment fragment;
	MemberLoadSaveCallback(AttendanceDetailFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public final void onSuccess(Object obj) {
		StatisticsGroup group = (StatisticsGroup)obj;
		if (fragment.getActivity() != null) {
			List<StatisticsMember> data = group
					.statistics_member;
			if (fragment.members != null)
				fragment.members.addAll(data);
			if (fragment.members != null && fragment.members.size() > 0) {
				// The key is read from the fragment when the response arrives; setDate assigns
				// timestamp before starting the load that leads here.
				DBHelper.getInstance().saveStatisticsMembers(
						fragment.statisticsId, fragment.timestamp, fragment.members);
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
			Toast.makeText(fragment.getActivity(), message.toString(), Toast.LENGTH_SHORT)
					.show();
			// Shows the empty view so a failed load does not leave the list blank with no hint.
			fragment.listView.setEmptyView(fragment.emptyView);
			fragment.callback.onCancel();
		}
	}
}
