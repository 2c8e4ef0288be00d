/*
 * Closes the contacts preferences screen by calling finish directly, so onBackPressed, with its
 * result and restart check, does not run.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.view.View.OnClickListener;

final class BackClickListener implements OnClickListener
{
    final PrefsContactsActivity activity;

    BackClickListener(PrefsContactsActivity paramPrefsContactsActivity)
    {
        this.activity = paramPrefsContactsActivity;
    }

    public final void onClick(View paramView)
    {
        this.activity.finish();
    }
}
