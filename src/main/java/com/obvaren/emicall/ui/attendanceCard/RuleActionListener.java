/*
 * Callbacks for a set time range with its display text, clear, reset, and a set name with its
 * icon.
 */
package com.obvaren.emicall.ui.attendanceCard;

public interface RuleActionListener {
	public void onRangeSet(long startTime, long endTime, String timeText);

	public void onClear();

	public void onReset();

	public void onNameSet(String name, String nameIcon);
}
