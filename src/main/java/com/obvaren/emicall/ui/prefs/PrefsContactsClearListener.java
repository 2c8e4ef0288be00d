/*
 * On any button of the dialog it is attached to, gets the sync service helper with the application
 * context and starts a database load for the activity's app object. The button index is ignored.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.DialogInterface;

import com.obvaren.emicall.service.SyncServiceHelper;

/**
 * 确认后同步数据的监听
 */
final class PrefsContactsClearListener implements android.content.DialogInterface.OnClickListener {

    /**
	 * 联系人设置界面
	 */
    final PrefsContactsActivity activity;

    /**
	 * @param activity 联系人设置界面
	 */
    PrefsContactsClearListener(PrefsContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SyncServiceHelper.getInstance(activity.getApplicationContext()).startDatabaseLoad(activity.app);
    }
}
