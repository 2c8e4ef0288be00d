/*
 * Click handler that cancels the call-out dialog if the activity has created one, so a click
 * before then does nothing.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 取消外拨方式对话框的监听
 *
 */
final class PrefsMainCancelListener implements View.OnClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置设置界面
	 */
    PrefsMainCancelListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.callOutDialog != null) {
            activity.callOutDialog.cancel();
        }
    }
}
