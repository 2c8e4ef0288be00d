/*
 * Fragment that shows a DayPickerView and relays day selections to its host activity. onAttach
 * requires the host to implement OnCalendarDaySelectListener. onCreateView inflates the layout
 * once and registers this fragment as the picker's controller, so every selection passes through
 * onDaySelected to the host.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.calendarview.DayPickerController;
import com.obvaren.emicall.widgets.calendarview.DayPickerView;
import com.obvaren.emicall.widgets.calendarview.OnCalendarDaySelectListener;

/**
 * Fragment displaying day picker view.
 */
public final class MonthViewFragment extends Fragment implements DayPickerController {

	private View rootView;
	private DayPickerView dayPickerView;

	private OnCalendarDaySelectListener listener;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host without the listener fails here with a ClassCastException, so the problem
			// shows at attach time rather than on the first selection.
			listener = (OnCalendarDaySelectListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implements OnDayOfMonthSelectedListener");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The root view is kept and returned again on later onCreateView calls, so the picker and
		// its controller are set up only once per fragment instance.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.simple_month_view_fragment, container, false);
			dayPickerView = (DayPickerView) rootView.findViewById(R.id.simple_month_view);
			dayPickerView.setController(this);
		}

		return rootView;
	}

	@Override
	public final void onDaySelected(int year, int month, int day) {
		// Logged as day / month / year; the values reach the listener unchanged.
		Logger.info("Day Selected", day + " / " + month + " / " + year);
		listener.onDaySelected(year, month, day);
	}

}
