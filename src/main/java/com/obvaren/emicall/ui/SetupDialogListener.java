/*
 * Cancels EmiSipHome's setup dialog, then asks the home screen to show its exit dialog in its
 * place.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class SetupDialogListener implements android.view.View.OnClickListener {

    final EmiSipHome home;

    SetupDialogListener(EmiSipHome emiSipHome)
    {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view)
    {
        home.setupDialog.cancel();
        home.showExitDialog();
    }
}
