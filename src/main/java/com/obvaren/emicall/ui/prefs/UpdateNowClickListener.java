/*
 * Decides what the update-now row does: while contacts are not yet downloaded and no load is
 * running, it asks for confirmation; otherwise it disables the row, starts SyncDataTask and starts
 * loading local contacts.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.service.SyncServiceHelper;

final class UpdateNowClickListener implements OnClickListener
{
    final PrefsContactsActivity activity;

    UpdateNowClickListener(PrefsContactsActivity paramPrefsContactsActivity)
    {
        this.activity = paramPrefsContactsActivity;
    }

    public final void onClick(View paramView)
    {
        // contacts not downloaded yet and not loading: ask before downloading
        boolean bool = activity.prefs.getBoolean("contacts_download_finish", false);
        // If a data load is already running, the sync branch is taken even when the download has
        // not finished.
        if (!bool && !SyncServiceHelper.getInstance(activity.getApplicationContext()).isDataLoading())
        {
            PrefsContactsActivity.showDownloadContactsDialog(activity);
        } else {
            // sync now and start loading the local contacts
            activity.updateNowLayout.setEnabled(false);
            activity.new SyncDataTask().execute(new Integer[0]);
            SyncServiceHelper.getInstance(activity.getApplicationContext()).startLocalContactLoad(activity.app);
        }
    }
}
