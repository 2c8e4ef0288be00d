/*
 * Delete-button handler for a location already saved on the rule, bound to its AttendanceLocation.
 * It stores the button in placeViews by hash code and asks for confirmation.
 * DeleteSavedLocationConfirmListener then removes the row and records the location's id.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteSavedLocationClickListener
        implements View.OnClickListener {
    /**
     * Kept so the confirm step can read the saved location's id.
     */
    final AttendanceLocation location;
    final NewAttendanceRuleActivity activity;

    DeleteSavedLocationClickListener(NewAttendanceRuleActivity activity, AttendanceLocation location) {
        this.activity = activity;
        this.location = location;
    }


    @Override
    public final void onClick(View v) {
        activity.placeViews.put(v.hashCode(), v);
        ConfirmAlertDialog dialog = new ConfirmAlertDialog(activity);
        dialog.show();
        dialog.setMessage(activity.getResources().getString(R.string.sure_to_delete_location));
        dialog.setCallback(new DeleteSavedLocationConfirmListener(this, v, dialog));
    }
}
