/*
 * Turns off setNeedClick on the calendar view, then selects the activity's selectedDate in it.
 */
package com.obvaren.emicall.ui.attendanceCard;

/**
 * 在DayPickerView中选择日期
 * 
 */
final class StatisticsDetailSelectDayRunnable implements Runnable {

	final StatisticsDetailActivity activity;

	StatisticsDetailSelectDayRunnable(StatisticsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.calendarView.setNeedClick(false);
		// One is subtracted from getMonthOfYear, so month 3 is passed as 2.
		activity.calendarView.clickOnSelectedDay(activity.selectedDate.getYear(),
				activity.selectedDate.getMonthOfYear() - 1, activity.selectedDate.getDayOfMonth());
	}

}
