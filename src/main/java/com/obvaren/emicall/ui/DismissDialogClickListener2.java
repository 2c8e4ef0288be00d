/*
 * Button handler that cancels a dialog on MultiControlActivity. It only cancels the given dialog
 * and changes no activity state.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener2
    implements android.view.View.OnClickListener
{
    final MultiControlActivity activity;
    final AlertDialog dialog;

    DismissDialogClickListener2(MultiControlActivity multicontrolactivity, AlertDialog alertdialog)
    {
        super();
        activity = multicontrolactivity;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.cancel();
    }
}
