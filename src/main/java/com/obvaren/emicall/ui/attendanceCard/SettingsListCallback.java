/*
 * Delivers the attendance group list to the settings screen. On success it stores the list, has
 * the activity display it and closes the loading dialog. On failure it shows the server message as
 * a toast. With error code 1 it also first empties the shown beans and the in-group uid list.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.models.Callback;

import java.util.List;

final class SettingsListCallback implements Callback {
    final AttendanceSettingsActivity activity;

    SettingsListCallback(AttendanceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        this.activity.groups = ((List) result);
        // groups is assigned before showGroups runs, which then works with it.
        AttendanceSettingsActivity.showGroups(this.activity);
        this.activity.loadingDialog10.dismiss();
    }

    @Override
    public final void onFailture(Integer code, String message) {
        // Only code 1 clears the data, and only when attendanceBeans exists; other codes leave the
        // current list on screen.
        if ((code.intValue() == 1) && (this.activity.attendanceBeans != null)) {
            this.activity.attendanceBeans.clear();
            this.activity.hasInGroupUids.clear();
            this.activity.adapter.notifyDataSetChanged();
        }
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        this.activity.loadingDialog10.dismiss();
    }
}
