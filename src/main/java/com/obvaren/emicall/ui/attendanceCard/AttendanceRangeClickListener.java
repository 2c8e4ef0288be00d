/*
 * Click handler that starts the attendance-range picker with request code 4. It seeds the picker
 * with the range text currently shown in the layout. The clicked view is stored in placeViews
 * under its hash code, and the same number is sent as the "hashCode" extra.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**
 * 打开考勤范围选择页面的点击处理
 * 
 */
final class AttendanceRangeClickListener implements View.OnClickListener {

	final NewAttendanceRuleActivity activity;
	final LinearLayout layout;
	
	AttendanceRangeClickListener(NewAttendanceRuleActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		// The view is put into placeViews before the picker starts, so the entry for this hash
		// code already exists when the picker is opened.
		activity.placeViews.put(v.hashCode(), v);

		Intent intent = new Intent(activity, AttendanceRangeActivity.class);
		intent.putExtra("currentRange", ((TextView) layout.findViewById(R.id.tv_attendance_range)).getText());
		intent.putExtra("hashCode", v.hashCode());
		activity.startActivityForResult(intent, 4);
	}

}
