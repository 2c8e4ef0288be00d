/*
 * A TimerTask that asks the application's UI manager to exit; run executes on the timer's thread.
 */
package com.obvaren.emicall.ui;

import java.util.TimerTask;

final class SettingRefreshTask extends TimerTask {
    final SettingFragment fragment;

    SettingRefreshTask(SettingFragment settingfragment) { fragment = settingfragment; }

    @Override
    public final void run() {
        fragment.app.getUiManager().exit();
    }
}
