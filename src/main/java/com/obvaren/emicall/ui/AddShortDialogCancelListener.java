/*
 * Closes the home screen's add-shortcut dialog without creating a shortcut when the bound view is
 * clicked.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class AddShortDialogCancelListener implements View.OnClickListener {
    final EmiSipHome home;

    AddShortDialogCancelListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view) {
        home.addShortDialog.cancel();
    }
}
