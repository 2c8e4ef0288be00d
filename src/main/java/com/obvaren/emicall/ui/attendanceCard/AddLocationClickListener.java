/*
 * Click handler that opens OutsideLocationActivity to pick a new location for an attendance rule.
 * It seeds that screen with the activity's current address, latitude and longitude, and starts it
 * for request code 6.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.outsideCheckIn.OutsideLocationActivity;

final class AddLocationClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;

    AddLocationClickListener(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        // The clicked view is registered in placeViews under its hash code, the same value sent as
        // the "hashCode" extra.
        activity.placeViews.put(v.hashCode(), v);
        Intent intent = new Intent(activity, OutsideLocationActivity.class);
        intent.putExtra("model", -1);
        intent.putExtra("hashCode", v.hashCode());
        intent.putExtra("SEND_ADDRESS", activity.address);
        intent.putExtra("SEND_LATITUDE", activity.latitude);
        intent.putExtra("SEND_LONGITUDE", activity.longitude);
        intent.putExtra("EXTRA_DISPLAY_GUIDE", "attendance");
        activity.startActivityForResult(intent, 6);
    }
}
