/*
 * Result callback for the create-rule request made from NewAttendanceRuleActivity. Either outcome
 * dismisses the loading dialog. Success closes the activity with RESULT_OK, while failure shows a
 * toast and leaves the screen open.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.Callback;

final class CreateRuleCallback
        implements Callback {
    final NewAttendanceRuleActivity activity;

    CreateRuleCallback(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onSuccess(Object object) {
        activity.loadingDialog11.dismiss();
        // An empty groupId takes the toast path with a bare result. Otherwise, the activity's own
        // launching intent is returned as result data and no toast is shown.
        if (activity.groupId.equals("")) {
            activity.setResult(Activity.RESULT_OK);
            Toast.makeText(activity, activity.getResources().getString(R.string.create_attendance_rule_success), Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }

    }

    @Override
    public final void onFailture(Integer integer, String string) {
        activity.loadingDialog11.dismiss();
        Toast.makeText(activity, activity.getResources().getString(R.string.fail_to_create_new_rule), Toast.LENGTH_SHORT).show();
    }
}
