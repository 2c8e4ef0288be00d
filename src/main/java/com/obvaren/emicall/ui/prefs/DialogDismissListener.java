/*
 * Dismiss callback for the download-contacts confirm dialog; it keeps the activity reference, but
 * onDismiss does nothing, so dismissing has no extra effect.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class DialogDismissListener implements OnDismissListener
{
    final PrefsContactsActivity activity;

    DialogDismissListener(PrefsContactsActivity paramPrefsContactsActivity)
    {
        this.activity = paramPrefsContactsActivity;
    }

    public final void onDismiss(DialogInterface paramDialogInterface)
    {
    }
}
