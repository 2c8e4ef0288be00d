/*
 * Confirm listener for removing a conference member. It sends a delete-user order built from the
 * activity's conference name, removeAccount, maxPart and roomId, then cancels the dialog.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;

final class RemoveContactConfirmListener implements android.view.View.OnClickListener {
    final ControlActivityReceiver receiver;
    final AlertDialog dialog;

    RemoveContactConfirmListener(ControlActivityReceiver receiver, AlertDialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The order is sent only when EmiCallAgent returns an instance; the dialog is cancelled
        // either way.
        if (EmiCallAgent.getInstance() != null)
            EmiCallAgent.getInstance().sendOrder(
                    BuildXmlUtils.buildTcDeleteUserXml(receiver.activity.conferenceName,
                            receiver.activity.removeAccount,
                            receiver.activity.maxPart,
                            receiver.activity.roomId));
        dialog.cancel();
    }
}
