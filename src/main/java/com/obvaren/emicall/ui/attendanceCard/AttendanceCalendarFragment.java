/*
 * Shows the statistics groups for one calendar day and picks the data source by comparing that day
 * with the current local day. For today the groups are always fetched through WebService. For an
 * earlier day they are read from DBHelper if it already holds them; otherwise they are fetched and
 * saved. A later day loads nothing. The host activity must implement RuleActionListener: onReset
 * runs before every load and onClear runs once the list is filled or the load ends. The groups,
 * adapter, listView and callback fields are package-visible so GroupLoadCallback and
 * GroupLoadSaveCallback can append results and bind the adapter when a fetch returns.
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
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.ui.adapters.StatisticsAdapter;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class AttendanceCalendarFragment extends Fragment {

	// view coordinate
	private View				rootView;
	private RelativeLayout		emptyView;

	// data entities
	List<StatisticsGroup>	groups;

	/**
	 * Set in onAttach and used by this fragment, by the adapter and by both load callbacks to
	 * report when a load starts and ends.
	 */
	RuleActionListener				callback;
	StatisticsAdapter				adapter;
	/**
	 * today starts as midnight of the current day and is the date onCreateView loads; setDate
	 * overwrites it, so a recreated view reloads the last chosen day. lastDate stays 0 until
	 * setDate first runs.
	 */
	private long							lastDate, today;

	ListView				listView;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement RuleActionListener; otherwise attaching fails with
			// a ClassCastException.
			callback = (RuleActionListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implements AttendanceDetailCallback");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("StatisticListFragment", "onCreate()...");
		groups = new ArrayList<StatisticsGroup>();
		DateTime now = new DateTime();
		// Drops the time of day, so a call at 15:40 yields 00:00:00.000 of the same day in the
		// default time zone.
		today = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0, 0)
				.getMillis();
		Logger.info("StatisticListFragment", "millis:" + today);
	}

	/**
	 * Clears the old rows and refreshes any adapter before choosing a source, so the previous
	 * day's groups vanish while the new day loads.
	 */
	private synchronized void loadGroups(long date) {
		// Paired with onClear, which each branch below calls either directly or through its load
		// callback.
		callback.onReset();
		if (groups != null) {
			groups.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		DateTime now = new DateTime();
		now = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0, 0);
		LocalDate today = new LocalDate(now.getMillis());
		LocalDate loadDate = new LocalDate(date);
		// Positive for past days and negative for future ones: a load date three days ago gives 3,
		// tomorrow gives -1.
		int days = Days.daysBetween(loadDate, today).getDays();
		Logger.info("StatisticListFragment", "getDaysFromToday()...days:" + days);

		if (days == 0) {
			// today
			WebService.fetchStatisticsGroups(date, new GroupLoadCallback(this));
		} else if (days > 0) {
			// not today
			if (DBHelper.getInstance().isNewStatisticsGroup(date))
				// not in database
				WebService.fetchStatisticsGroups(date, new GroupLoadSaveCallback(
						this, date));
			else {
				// in database
				List<StatisticsGroup> bef = DBHelper.getInstance().getStatisticsGroups(date);
				if (groups != null)
					groups.addAll(bef);
				// The adapter is created and attached once; later loads hand it the refilled list
				// and notify it instead.
				if (adapter == null) {
					adapter = new StatisticsAdapter(groups, getActivity(), callback);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(groups);
					adapter.notifyDataSetChanged();
				}
				callback.onClear();
			}
		} else
			callback.onClear();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.info("StatisticListFragment", "onCreateView()...");
		// The view is inflated only on the first call and reused afterwards, so listView and
		// emptyView are looked up once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.attendance_statistic_list_frag,
					container, false);
			listView = (ListView) rootView.findViewById(R.id.lv_statistic);
			emptyView = (RelativeLayout) rootView
					.findViewById(R.id.rl_attendance_card_query_emptyView);
		}
		// With no rows in the adapter, the list shows emptyView instead.
		listView.setEmptyView(emptyView);
		Logger.info("StatisticListFragment", "onCreateView()...,staticsBeans.size():"
				+ groups.size());
		// Each view creation reloads the day held in today, which is the current day unless
		// setDate changed it.
		loadGroups(today);
		return rootView;
	}

	@Override
	public final void onDestroy() {
		groups.clear();
		// Once groups is null, GroupLoadSaveCallback adds nothing more; both callbacks also stop
		// early when the fragment has no activity.
		groups = null;
		super.onDestroy();
	}

	public final void setDate(long date) {
		// Repeating the same date does nothing. lastDate is updated only after loadGroups returns,
		// which may be before an asynchronous fetch finishes.
		if (date == lastDate)
			return;
		today = date;
		loadGroups(date);
		lastDate = date;
	}
}
