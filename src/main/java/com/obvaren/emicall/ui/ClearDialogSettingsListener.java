/*
 * Cancels EmiSipHome's clear dialog, sets its reference to null, and saves
 * SHOW_VISIBLE_APP_SETTINGS as true in the session's preference store.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.utils.UserSession;

final class ClearDialogSettingsListener implements android.view.View.OnClickListener {

    final EmiSipHome home;

    ClearDialogSettingsListener(EmiSipHome emiSipHome)
    {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view)
    {
        home.clearDialog.cancel();
        home.clearDialog = null;
        UserSession.getInstance().getPreferenceStore().put("SHOW_VISIBLE_APP_SETTINGS", true);
    }
}
