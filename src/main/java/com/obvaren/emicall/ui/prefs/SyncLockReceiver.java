/*
 * Shows the acct_syncing toast whenever a broadcast reaches it; PrefsContactsActivity registers it
 * for local ACTION_SYNC_LOCK broadcasts, and the intent's content is never read.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class SyncLockReceiver extends BroadcastReceiver
{
    final PrefsContactsActivity activity;

    SyncLockReceiver(PrefsContactsActivity paramPrefsContactsActivity)
    {
        super();
        this.activity = paramPrefsContactsActivity;
    }

    public final void onReceive(Context context, Intent intent) {
        // The toast uses the activity's application context rather than the context argument.
        Toast.makeText(this.activity.getApplicationContext(), R.string.acct_syncing,
                Toast.LENGTH_SHORT).show();
	}
}
