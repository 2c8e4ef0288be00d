/*
 * Click handler for a new location row's delete button. It stores the button in placeViews by hash
 * code and opens a confirm dialog, whose DeleteLocationConfirmListener finds the button again by
 * that key to remove the row.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class DeleteLocationClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;

    DeleteLocationClickListener(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        activity.placeViews.put(v.hashCode(), v);
        ConfirmAlertDialog dialog = new ConfirmAlertDialog(activity);
        dialog.show();
        dialog.setMessage(activity.getResources().getString(R.string.sure_to_delete_location));
        dialog.setCallback(new DeleteLocationConfirmListener(this, v, dialog));
    }
}
