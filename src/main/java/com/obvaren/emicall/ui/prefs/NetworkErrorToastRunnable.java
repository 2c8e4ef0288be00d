/*
 * Shows a short network-error toast, using the application context of the activity held by the
 * owning sync task.
 */
package com.obvaren.emicall.ui.prefs;

import android.widget.Toast;

import com.obvaren.emicall.R;

/**
 * 网络错误的提示runnable
 */
final class NetworkErrorToastRunnable implements Runnable {

    /**
	 * 同步数据的线程
	 */
    final PrefsContactsActivity.SyncDataTask owner;

    /**
	 * @param owner 同步数据的线程
	 */
    NetworkErrorToastRunnable(PrefsContactsActivity.SyncDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.activity.getApplicationContext(), R.string.acct_network_eror, Toast.LENGTH_SHORT).show();
    }
}
