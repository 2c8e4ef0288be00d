/*
 * Closes the add-shortcut dialog on the home screen, then asks the home activity to create the
 * shortcut.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class AddShortCutListener implements View.OnClickListener {
    final EmiSipHome home;


    AddShortCutListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view) {
        home.addShortDialog.cancel();
        home.addShortCut();
    }
}
