/*
 * Click handler on the rule-created screen that closes it with RESULT_OK, returning the activity's
 * own launching intent as the result data.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.view.View;

final class FinishOnClickListener
        implements View.OnClickListener {
    final CreateRuleSuccessActivity activity;

    FinishOnClickListener(CreateRuleSuccessActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }
}
