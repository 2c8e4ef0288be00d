/*
 * Handles the reply to the remove-group request sent by RuleDialogListener. Success ends the rule
 * screen with RESULT_OK, and failure shows the returned message string as a toast without closing
 * anything.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.widget.Toast;

import com.obvaren.emicall.models.Callback;

final class DeleteRuleCallback
        implements Callback {
    final RuleDialogListener parentListener;

    DeleteRuleCallback(RuleDialogListener listener) {
        parentListener = listener;
    }


    @Override
    public final void onSuccess(Object object) {
        parentListener.activity.setResult(Activity.RESULT_OK);
        parentListener.activity.finish();
    }

    @Override
    public final void onFailture(Integer integer, String string) {
        Toast.makeText(parentListener.activity, string, Toast.LENGTH_SHORT).show();
    }
}
