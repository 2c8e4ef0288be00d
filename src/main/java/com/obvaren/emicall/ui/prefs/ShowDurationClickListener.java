/*
 * Opens the refresh interval picker by calling PrefsContactsActivity.showDurationDialog on each
 * click, which builds a new dialog every time.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.view.View.OnClickListener;

final class ShowDurationClickListener implements OnClickListener
{
    final PrefsContactsActivity activity;

    ShowDurationClickListener(PrefsContactsActivity paramPrefsContactsActivity)
    {
        this.activity = paramPrefsContactsActivity;
    }

    public final void onClick(View paramView)
    {
        PrefsContactsActivity.showDurationDialog(activity);
    }
}
