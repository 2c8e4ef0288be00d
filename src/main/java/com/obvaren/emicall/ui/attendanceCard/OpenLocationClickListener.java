/*
 * Click handler in MyAttendanceRuleActivity that opens OutsideLocationActivity for a saved
 * location. It uses model 1 and plain startActivity, so no result is returned, unlike the add and
 * edit handlers, which use -1 and request code 6.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideLocationActivity;

final class OpenLocationClickListener
        implements View.OnClickListener {
    final MyAttendanceRuleActivity activity;
    final AttendanceLocation location;

    OpenLocationClickListener(MyAttendanceRuleActivity activity, AttendanceLocation location) {
        this.activity = activity;
        this.location = location;
    }


    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, OutsideLocationActivity.class);
        // The stored coordinates are strings parsed to doubles here. Text that is not a number
        // throws NumberFormatException before the screen opens.
        intent.putExtra("SEND_LONGITUDE", java.lang.Double.parseDouble(location.getLongtitude()));
        intent.putExtra("SEND_LATITUDE", java.lang.Double.parseDouble(location.getLatitude()));
        intent.putExtra("model", 1);
        intent.putExtra("SEND_ADDRESS", location.getLocation());
        intent.putExtra("EXTRA_DISPLAY_GUIDE", "attendance");
        activity.startActivity(intent);
    }
}
