/*
 * Confirm listener that sends the delete order for the conference room, cancels the dialog and
 * then finishes ControlActivity, so the order goes out before the screen closes.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;

final class EndMeetingConfirmListener implements android.view.View.OnClickListener {
    final ControlActivity activity;
    final android.app.AlertDialog dialog;

    EndMeetingConfirmListener(ControlActivity activity, android.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EmiCallAgent.getInstance().sendOrder(
                BuildXmlUtils.buildTcDeleteXml(activity.roomId, activity.conferenceName,
                        activity.maxPart));
        dialog.cancel();
        activity.finish();
    }
}
