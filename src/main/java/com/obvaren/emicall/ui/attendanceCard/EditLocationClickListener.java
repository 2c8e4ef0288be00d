/*
 * Click handler that reopens OutsideLocationActivity to edit an existing location row. It seeds
 * that screen from the bound AttendanceLocation rather than from the activity's current position.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideLocationActivity;

final class EditLocationClickListener
        implements View.OnClickListener {
    final AttendanceLocation location;
    final NewAttendanceRuleActivity activity;

    EditLocationClickListener(NewAttendanceRuleActivity activity, AttendanceLocation location) {
        this.activity = activity;
        this.location = location;
    }


    @Override
    public final void onClick(View v) {
        // The button is stored in placeViews by hash code, and that same code is sent as
        // "hashCode". Request code 6 and model -1 match the add-location handler.
        activity.placeViews.put(v.hashCode(), v);
        Intent intent = new Intent(activity, OutsideLocationActivity.class);
        intent.putExtra("model", -1);
        intent.putExtra("hashCode", v.hashCode());
        intent.putExtra("SEND_ADDRESS", location.getLocation());
        intent.putExtra("SEND_LATITUDE", location.getLatitude());
        intent.putExtra("SEND_LONGITUDE", location.getLongtitude());
        intent.putExtra("EXTRA_DISPLAY_GUIDE", "attendance");
        activity.startActivityForResult(intent, 6);
    }
}
