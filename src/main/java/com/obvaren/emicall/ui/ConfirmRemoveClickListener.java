/*
 * Confirm button handler for the remove-participant dialog. It sends a delete-user order for the
 * account MultiControlReceiver saved on the activity, then closes the dialog.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;

final class ConfirmRemoveClickListener
    implements android.view.View.OnClickListener
{
    final MultiControlReceiver receiver;
    final AlertDialog dialog;

    ConfirmRemoveClickListener(MultiControlReceiver multicontrolreceiver, AlertDialog alertdialog)
    {
        super();
        receiver = multicontrolreceiver;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        // When the agent singleton is null the order is silently skipped, yet the dialog still
        // closes.
        if(EmiCallAgent.getInstance() != null)
        {
            // unusedString holds the "account" extra that the "remove_contact" broadcast stored
            // just before this dialog was shown.
            EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildTcDeleteUserXml(receiver.activity.phoneNumber,
                    receiver.activity.unusedString, receiver.activity.callMode, receiver.activity.numberType));
        }
        dialog.cancel();
    }
}
