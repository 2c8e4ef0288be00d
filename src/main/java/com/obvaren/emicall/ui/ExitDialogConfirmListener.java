/*
 * Confirms exit from the home screen. It quits directly, or first wipes stored account data on a
 * background thread when the contact download had failed.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ExitDialogConfirmListener implements View.OnClickListener {
    final EmiSipHome home;

    ExitDialogConfirmListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view) {
        home.exitDialog.cancel();
        // With no download error the app disconnects and quits at once. Otherwise LogoutThread
        // clears the account before quitting.
        if (!home.downloadContactError) {
            home.disconnectAndQuit();
        } else {
            new LogoutThread(this, "Logout").start();
        }
    }
}
