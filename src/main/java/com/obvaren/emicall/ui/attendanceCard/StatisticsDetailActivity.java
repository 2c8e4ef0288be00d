/*
 * Drives the attendance detail screen. A WeekCalendarView sits above a container where
 * AttendanceDetailFragment, with the members for one day, and MonthViewFragment take turns being
 * shown. Tapping the year-month hint toggles between them, and two dot images mark which one is
 * visible. The intent extras statistics_id, name and timestamp choose the entry and the starting
 * day. Calendar clicks update selectedDate and the hint, then pass the day to the detail fragment.
 * The fragment's onConfirm and onCancel show and dismiss a progress dialog. onDaySelected calls
 * are turned into clicks on the week calendar, except the first one while skipNextDaySelect is
 * still true.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.calendarview.OnCalendarClickListener;
import com.obvaren.emicall.widgets.calendarview.OnCalendarDaySelectListener;
import com.obvaren.emicall.widgets.calendarview.WeekCalendarView;

import org.joda.time.DateTime;

public class StatisticsDetailActivity extends BaseActivity implements View.OnClickListener, ConfirmCancelListener,
		OnCalendarClickListener, OnCalendarDaySelectListener {

	/**
	 * If true, the next OnCalendarDaySelectListener#onDaySelected call is
	 * skipped, otherwise the selected day is shown.
	 */
	private boolean				skipNextDaySelect				= true;
	private TextView			rightView,						titleView, dateHintView;
	private ImageView			backButton;
	WeekCalendarView			calendarView;
	/**
	 * Starts from the timestamp extra and is replaced by midnight of each clicked or selected day.
	 */
	DateTime					selectedDate;

	private ImageView			rightDot, leftDot;
	private long				statisticsId;
	private String				statisticsName;
	private AttendanceDetailFragment detailFragment;
	private MonthViewFragment		listFragment;
	/** switch between list view and week calendar view */
	private boolean				listMode						= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_attendance_statistic_activity);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.statistics);
		rightView = (TextView) findViewById(R.id.tv_right);
		rightView.setVisibility(View.GONE);
		dateHintView = (TextView) findViewById(R.id.tv_date_hint);
		// A missing id gives -1 and a missing timestamp gives 0; the detail fragment reads these
		// through its arguments.
		statisticsId = getIntent().getLongExtra("statistics_id", -1);
		statisticsName = getIntent().getStringExtra("name");
		final long time = getIntent().getLongExtra("timestamp", 0);
		selectedDate = new DateTime(time);
		Logger.info("StatisticsDetailActivity", "initView()...,time:" + selectedDate);
			// The hint shows the year and two-digit month of the starting day.
			String date = selectedDate.toString("yyyy-MM");
			dateHintView.setText(date);
			dateHintView.setOnClickListener(this);
			calendarView = (WeekCalendarView) findViewById(R.id.wcvCalendar);
			calendarView.registerOnCalendarClickListener(this);
		leftDot = (ImageView) findViewById(R.id.left_dot);
		rightDot = (ImageView) findViewById(R.id.right_dot);
		titleView.setText(R.string.attendance_detail);
		// The first call creates and adds the detail fragment with its arguments instead of
		// calling setDate.
		showDetailFragment(time);

		// Runs StatisticsDetailSelectDayRunnable 50 ms later on the main thread, after layout has
		// started.
		new Handler().postDelayed(new StatisticsDetailSelectDayRunnable(StatisticsDetailActivity.this), 50);
	}

	/**
	 * On the first call the fragment is created, with arguments only when the date is non-zero.
	 * Later calls pass the date to setDate if the fragment is added. Each call hides
	 * MonthViewFragment and shows the detail fragment in one transaction.
	 */
	private void showDetailFragment(long date) {
		calendarView.setVisibility(View.VISIBLE);
		leftDot.setImageResource(R.drawable.dim_dot_shape);
		rightDot.setImageResource(R.drawable.dot_shape);
		final FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (detailFragment == null) {
			detailFragment = new AttendanceDetailFragment();
			Bundle data = new Bundle();
			// With date 0 the Bundle stays empty, so the fragment reads 0 for timestamp and
			// statistics_id and null for name.
			if (date != 0) {
				data.putLong("timestamp", date);
				data.putLong("statistics_id", statisticsId);
				data.putString("name", statisticsName);
			}
			detailFragment.setArguments(data);
			transaction.add(R.id.container, detailFragment);
		} else if (detailFragment.isAdded())
			detailFragment.setDate(date);
		if (listFragment != null)
			transaction.hide(listFragment);
		transaction.show(detailFragment).commit();
	}

	@Override
	protected void onDestroy() {
		calendarView.unregisterOnCalendarClickListener(this);
		// Restored so that the first onDaySelected is skipped again if this object is reused.
		skipNextDaySelect = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				StatisticsDetailActivity.this.finish();
				break;
            case R.id.tv_date_hint:
                // Switching back to the calendar calls showDetailFragment with 0, which setDate
                // ignores when its lastDate is also 0.
                if (listMode)
                    showDetailFragment(0);
                else {
                    calendarView.setVisibility(View.GONE);
                    leftDot.setImageResource(R.drawable.dot_shape);
                    rightDot.setImageResource(R.drawable.dim_dot_shape);
                    final FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    // MonthViewFragment is created and added once, then only hidden and shown on
                    // later toggles.
                    if (listFragment == null) {
                        listFragment = new MonthViewFragment();
                        transaction.add(R.id.container, listFragment);
                    } 
                    if (detailFragment != null)
                        transaction.hide(detailFragment);
                    transaction.show(listFragment).commit();
                }
                // Flips the mode after every tap, whichever branch ran.
                listMode = !listMode ? true : false;
                break;
			default:
				break;
		}
	}

	@Override
	public final void onClickDate(int year, int month, int day) {
		Logger.info("StatisticsDetailActivity", "onClickDate()...,year:" + year + ",month:"
				+ month + ",day:" + day);
		// The listener's month is zero-based while Joda's starts at 1: month 0 becomes month 1,
		// and the hint shows 01.
		selectedDate = new DateTime(year, month + 1, day, 0, 0);
		long date = selectedDate.getMillis();
		String monthStr = "" + (month + 1);
		// Pads one-digit months: month index 2 becomes 3 and is shown as 03.
		if (month + 1 < 10)
			monthStr = "0" + monthStr;
		dateHintView.setText(year + "-" + monthStr);
		// Passes midnight of the clicked day in milliseconds, which setDate loads unless it equals
		// the fragment's last date.
		showDetailFragment(date);
	}

	@Override
	public final void onDaySelected(int year, int month, int day) {
		Logger.info("StatisticsDetailActivity", "onDaySelected()...,year:" + year + ",month:"
				+ month + ",day:" + day);
		// Skips one call and then clears the flag, so each later call is handled.
		if (skipNextDaySelect) {
			skipNextDaySelect = false;
			return;
		}
		calendarView.setNeedClick(false);
		selectedDate = new DateTime(year, month + 1, day, 0, 0);
		// Resets the calendar, dots and listMode to week mode; this method runs no fragment
		// transaction itself.
		calendarView.setVisibility(View.VISIBLE);
		leftDot.setImageResource(R.drawable.dim_dot_shape);
		rightDot.setImageResource(R.drawable.dot_shape);
		listMode = false;
		// Passes the zero-based month unchanged, while selectedDate above uses month + 1.
		calendarView.clickOnSelectedDay(year, month, day);
	}

	@Override
	public final void onConfirm() {
		// Called by AttendanceDetailFragment when a member load starts; onCancel below closes the
		// dialog when it ends.
		showProgressDialog(getString(R.string.check_in_query_progress), true);
	}

	@Override
	public final void onCancel() {
		dismissProgressDialog();
	}
}
