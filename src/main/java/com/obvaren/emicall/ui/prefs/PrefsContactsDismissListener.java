/*
 * Click handler that dismisses the activity's duration dialog. durationDialog must already exist
 * when clicked, since it is used without a null check.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 隐藏时间选择对话框的监听
 */
final class PrefsContactsDismissListener implements View.OnClickListener {

    /**
	 * 联系人设置界面
	 */
    final PrefsContactsActivity activity;

    /**
	 * @param activity 联系人设置界面
	 */
    PrefsContactsDismissListener(PrefsContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.durationDialog.dismiss();
    }
}
