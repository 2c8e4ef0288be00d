/*
 * Click handler that cancels the AlertDialog passed to its constructor; the ConferenceListActivity
 * it also receives is kept in a field beside it.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final AlertDialog dialog;
    final ConferenceListActivity activity;

    CancelDialogListener(ConferenceListActivity conferenceListActivity, AlertDialog alertDialog) {
        activity = conferenceListActivity;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
