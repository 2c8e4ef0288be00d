/*
 * Delete-button handler for a wifi row. The button is stored in wifiViews by hash code, then a
 * confirm dialog is shown whose DeleteWifiConfirmListener finds the button again by that key to
 * remove the row.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteWifiClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;

    DeleteWifiClickListener(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        activity.wifiViews.put(v.hashCode(), v);
        ConfirmAlertDialog dialog = new ConfirmAlertDialog(activity);
        dialog.show();
        dialog.setMessage(activity.getResources().getString(R.string.sure_to_delete_wifi));
        dialog.setCallback(new DeleteWifiConfirmListener(this, v, dialog));
    }
}
