/*
 * Click handler that passes its activity to the static PrefsMainActivity.showClearDataDialog,
 * which does all of the dialog work.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 显示工作时间对话框的监听
 *
 */
final class PrefsMainBottomActionListener implements View.OnClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置页
	 */
    PrefsMainBottomActionListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PrefsMainActivity.showClearDataDialog(activity);
    }

}
