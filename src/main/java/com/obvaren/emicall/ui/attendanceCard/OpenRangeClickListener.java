/*
 * Click handler that opens AttendanceRangeActivity for request code 4. It passes the range text
 * shown in the row's tv_attendance_range view and the clicked view's hash code, and under that
 * code the view is also stored in placeViews.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

final class OpenRangeClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;
    final LinearLayout layout;

    OpenRangeClickListener(NewAttendanceRuleActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }


    @Override
    public final void onClick(View v) {
        activity.placeViews.put(v.hashCode(), v);
        Intent intent = new Intent(activity, AttendanceRangeActivity.class);
        intent.putExtra("currentRange",
                ((TextView) layout.findViewById(R.id.tv_attendance_range)).getText());
        intent.putExtra("hashCode", v.hashCode());
        activity.startActivityForResult(intent, 4);
    }
}
