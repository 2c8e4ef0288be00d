/*
 * Click handler that dismisses the activity's clearDialog, which must already exist since it is
 * used without a null check.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 取消对话框的监听
 *
 */
final class PrefsMainDismissListener implements View.OnClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置页
	 */
    PrefsMainDismissListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearDialog.dismiss();
    }
}
