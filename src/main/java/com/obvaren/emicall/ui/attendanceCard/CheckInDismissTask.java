/*
 * A Runnable that closes a SignInOutDialog when it runs. CheckInResultCallback posts it on the
 * activity's timer handler to dismiss the sign-in result dialog after a delay.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.widgets.SignInOutDialog;

final class CheckInDismissTask implements Runnable {
    final CheckInResultCallback callback;
    final SignInOutDialog dialog;

    CheckInDismissTask(CheckInResultCallback callback, SignInOutDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
    }
}
