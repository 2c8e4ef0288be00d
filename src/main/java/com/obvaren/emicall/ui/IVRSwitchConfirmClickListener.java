/*
 * Confirms the clear-switch dialog. It cancels the dialog and finishes with RESULT_OK carrying
 * only the switch number, without the name or contact list that the regular confirm returns.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class IVRSwitchConfirmClickListener implements View.OnClickListener {

    final IVRSwitchActivity activity;

    IVRSwitchConfirmClickListener(IVRSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearDialog.cancel();
        Intent intent = new Intent();
        intent.putExtra("switch_number", activity.switchNumber);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
