/*
 * Cancels EmiSipHome's clear dialog and sets the home screen's reference to it to null.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ClearDialogCancelListener implements android.view.View.OnClickListener {

    final EmiSipHome home;

    ClearDialogCancelListener(EmiSipHome emiSipHome)
    {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view)
    {
        home.clearDialog.cancel();
        home.clearDialog = null;
    }
}
