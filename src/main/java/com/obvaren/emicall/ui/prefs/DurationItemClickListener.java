/*
 * Applies the refresh interval picked in the duration dialog: it shows the label, converts the
 * entry to milliseconds, stores that value, restarts the refresh service and closes the dialog.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.obvaren.emicall.service.RefreshBackService;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.PreferenceStore;

final class DurationItemClickListener implements OnItemClickListener
{
    final PrefsContactsActivity activity;

    DurationItemClickListener(PrefsContactsActivity paramPrefsContactsActivity)
    {
        this.activity = paramPrefsContactsActivity;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        // durationValues and durationEntries must share order and length, since one index reads
        // both.
        activity.updateTimeText.setText(activity.durationValues[paramInt]);
        // The number before the first "分" is read as minutes, e.g. an entry starting with 5 gives
        // 300000 ms; without that character indexOf returns -1 and substring throws.
        RefreshBackService.updateInterval = 1000 * (60 * Integer.parseInt(activity.durationEntries[paramInt].substring(0, activity.durationEntries[paramInt].indexOf("分"))));
        PreferenceStore localPreferenceStore = activity.prefs;
        String str = RefreshBackService.UPDATE_TIME_KEY;
        int duration = RefreshBackService.updateInterval;
        // Stored as a decimal string, which PrefsContactsActivity.onCreate parses back with
        // Integer.parseInt.
        localPreferenceStore.put(str, duration + "");
        SyncServiceHelper.getInstance(activity.getApplicationContext()).stopRefreshService();
        SyncServiceHelper.getInstance(activity.getApplicationContext()).startRefreshService();
        activity.durationDialog.dismiss();
    }
}
