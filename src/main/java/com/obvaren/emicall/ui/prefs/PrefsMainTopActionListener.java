/*
 * Click handler that passes its activity to the static PrefsMainActivity.showVolumeDialog, calling
 * it again on every click.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 
 * 打开提醒设置对话框的监听
 *
 */
final class PrefsMainTopActionListener implements View.OnClickListener {

    /**
	 * 参数配置界面
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置界面
	 */
    PrefsMainTopActionListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PrefsMainActivity.showVolumeDialog(activity);
    }

}
