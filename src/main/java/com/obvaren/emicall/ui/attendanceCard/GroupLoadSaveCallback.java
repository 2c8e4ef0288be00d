/*
 * Handles a fetch of statistics groups for a past day that DBHelper did not yet hold. Each group
 * is added to AttendanceCalendarFragment's list and saved through DBHelper under the date given
 * when the callback was created, so the next load of that day reads the database. The adapter is
 * then bound or refreshed and onClear is called. A failure calls onClear and shows the message.
 * Nothing happens when the fragment has no activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.ui.adapters.StatisticsAdapter;
import com.obvaren.emicall.utils.Logger;

import java.util.List;

final class GroupLoadSaveCallback implements Callback{
	final AttendanceCalendarFragment fragment;
	/**
	 * The date the request was made for, used as the storage key whatever day the fragment shows
	 * later.
	 */
	final long date;
	GroupLoadSaveCallback(AttendanceCalendarFragment fragment,long date){
		this.fragment = fragment;
		this.date = date;
	}

	@Override
	public final void onSuccess(Object obj) {
		List<StatisticsGroup> data = (List<StatisticsGroup>)obj;
		if (fragment.getActivity() == null) {
			Logger.info("StatisticListFragment", "getActivity():"
					+ fragment.getActivity());
			return;
		}

		for (StatisticsGroup statics : data) {
			// A null list means the fragment was destroyed: the method returns at once, without
			// binding the adapter or calling onClear.
			if (fragment.groups != null) {
				fragment.groups.add(statics);
				DBHelper.getInstance().saveStatisticsGroup(statics, date);
			} else
				return;
		}

		// With an empty result nothing is saved and the adapter is bound to an empty list, so
		// emptyView shows.
		if (fragment.adapter == null) {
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
		fragment.callback.onClear();
		Toast.makeText(fragment.getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
	}
}
