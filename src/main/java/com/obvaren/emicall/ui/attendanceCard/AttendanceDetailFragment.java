/*
 * Shows the members of one statistics entry, identified by its id and name, for a chosen day. It
 * uses the same day rule as the calendar fragment: today's members are fetched, a past day is read
 * from DBHelper or else fetched and saved through MemberLoadSaveCallback, and a future day shows
 * the empty view. The host activity must implement ConfirmCancelListener; onConfirm precedes each
 * load and onCancel ends it, here or in the load callbacks. Fields are package-visible for those
 * callbacks. Creating the view starts no load; loads start only through setDate.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.StatisticsMember;
import com.obvaren.emicall.ui.adapters.StatisticsMemberAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class AttendanceDetailFragment extends Fragment {

	// views coordinate
	private View					rootView;
	ListView				listView;
    RelativeLayout			emptyView;

	// data entities
	long							timestamp, statisticsId;
	List<StatisticsMember>				members;
	private String							statisticsName;

	ConfirmCancelListener					callback;
	StatisticsMemberAdapter					adapter;
	private long								lastDate;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ConfirmCancelListener; otherwise attaching fails
			// with a ClassCastException.
			callback = (ConfirmCancelListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implements AttendanceDetailCallback");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		members = new ArrayList<StatisticsMember>();
		// If the arguments lack these keys, getLong yields 0 and getString yields null.
		timestamp = getArguments().getLong("timestamp");
		statisticsId = getArguments().getLong("statistics_id");
		statisticsName = getArguments().getString("name");
	}

	private synchronized void loadMembers(long date) {
		// Called before clearing, so the host shows progress for the whole load; every branch
		// below, or the callback it hands off to, ends with onCancel.
		callback.onConfirm();

		if (members != null)
			members.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		DateTime now = new DateTime();
		now = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0, 0);
		LocalDate today = new LocalDate(now.getMillis());
		LocalDate loadDate = new LocalDate(date);
		// Positive for past days and negative for future ones: yesterday gives 1, tomorrow gives
		// -1.
		int days = Days.daysBetween(loadDate, today).getDays();

		if (days == 0) {
			// today
			WebService.fetchStatisticsGroup(
					statisticsId, date, statisticsName, new MemberLoadCallback(this));
		} else if (days > 0) {
			// not today
			if (DBHelper.getInstance().isNewStatisticsMember(date, statisticsId))
				// not in database
				WebService
						.fetchStatisticsGroup(statisticsId, date, statisticsName, new MemberLoadSaveCallback(this));
			else {
				// in database
				List<StatisticsMember> bef = DBHelper.getInstance().getStatisticsMembers(
						statisticsId, date);
				if (members != null)
					members.addAll(bef);
				// Only a non-empty result binds or refreshes the adapter; an empty one shows
				// emptyView instead.
				if (members != null && members.size() > 0) {
					if (adapter == null) {
						adapter = new StatisticsMemberAdapter(members, getActivity());
						listView.setAdapter(adapter);
					} else {
						adapter.setStatistics(members);
						adapter.notifyDataSetChanged();
					}
				} else
					listView.setEmptyView(emptyView);
				callback.onCancel();
			}
		} else {
			// A future day loads nothing and only shows the empty view.
			listView.setEmptyView(emptyView);
			callback.onCancel();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when the fragment's view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.attendance_statistic_detail_layout,
					container, false);
			listView = (ListView) rootView.findViewById(R.id.lv_attendance_detail);
			emptyView = (RelativeLayout) rootView
					.findViewById(R.id.rl_attendance_card_query_emptyView);
		}
		return rootView;
	}

	@Override
	public final void onDestroy() {
		members.clear();
		// After this, both member callbacks skip adding, and MemberLoadSaveCallback also skips
		// saving.
		members = null;
		super.onDestroy();
	}

	public final void setDate(long date) {
		// Repeated dates are ignored. Because lastDate starts at 0, a first call with 0 loads
		// nothing.
		if (date == lastDate)
			return;
		timestamp = date;
		loadMembers(date);
		lastDate = date;
	}

}
