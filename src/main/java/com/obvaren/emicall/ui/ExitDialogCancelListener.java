/*
 * Closes the home screen's exit dialog on click and keeps the app running.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ExitDialogCancelListener implements View.OnClickListener {
    final EmiSipHome home;

    ExitDialogCancelListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view) {
        home.exitDialog.cancel();
    }
}
