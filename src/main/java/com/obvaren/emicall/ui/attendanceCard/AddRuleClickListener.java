/*
 * Starts the new-attendance-rule screen when the settings screen's add control is clicked. It
 * passes a mode extra and the settings activity's hasInGroupUids list.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;

final class AddRuleClickListener implements View.OnClickListener {
    final AttendanceSettingsActivity activity;

    AddRuleClickListener(AttendanceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, NewAttendanceRuleActivity.class);
        intent.putExtra("model", "new_attendance_rule_mode");
        intent.putStringArrayListExtra("hasInGroupList", this.activity.hasInGroupUids);
        // The result comes back to AttendanceSettingsActivity under request code 100, so the
        // handler there must test for that same code.
        this.activity.startActivityForResult(intent, 100);
    }
}
