/*
 * Click handler that opens the call-in type selection dialog. Building the dialog and keeping its
 * state are left to showCallInTypeDialog.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;

/**
 * 切换来电方式的监听
 *
 */
final class PrefsMainActionListener implements View.OnClickListener {

    /**
	 * 设置中心
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 设置中心
	 */
    PrefsMainActionListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showCallInTypeDialog();
    }

}
