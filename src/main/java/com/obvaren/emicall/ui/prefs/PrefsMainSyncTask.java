/*
 * Timer task that calls the app UI manager's exit when it fires. It runs on the Timer's own
 * background thread, not the UI thread.
 */
package com.obvaren.emicall.ui.prefs;

import java.util.TimerTask;

/**
 * 定时执行刷新的task
 */
final class PrefsMainSyncTask extends TimerTask {

    /**
	 * 设置界面
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 设置界面
	 */
    PrefsMainSyncTask(PrefsMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.app.getUiManager().exit();
    }
}
