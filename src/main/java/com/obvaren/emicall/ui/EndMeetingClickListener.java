/*
 * Confirm button handler for ending the meeting. It sends the delete order for the whole
 * conference, closes the dialog and finishes the control screen.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;

final class EndMeetingClickListener
    implements android.view.View.OnClickListener
{
    final MultiControlActivity activity;
    final AlertDialog dialog;

    EndMeetingClickListener(MultiControlActivity multicontrolactivity, AlertDialog alertdialog)
    {
        super();
        activity = multicontrolactivity;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Unlike ConfirmRemoveClickListener there is no null check here, so the EmiCallAgent
        // instance must exist when this is tapped.
        EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildTcDeleteXml(activity.numberType, activity.phoneNumber, activity.callMode));
        dialog.cancel();
        // The dialog is cancelled before finish so it is not left attached to a closing activity.
        activity.finish();
    }
}
