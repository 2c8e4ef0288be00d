/*
 * Cancel button handler for the remove-participant dialog that MultiControlReceiver builds.
 * onClick only cancels the dialog passed in at construction, so no removal order is sent.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogClickListener2 implements android.view.View.OnClickListener
{
    final MultiControlReceiver receiver;
    final AlertDialog dialog;

    CancelDialogClickListener2(MultiControlReceiver multicontrolreceiver, AlertDialog alertdialog)
    {
        super();
        receiver = multicontrolreceiver;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.cancel();
    }
}
