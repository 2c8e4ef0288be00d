/*
 * Keeps notifyToggle and the "set_notify" preference in step with the new checked state; both
 * branches simply store isChecked. Calling setChecked with an unchanged value fires no further
 * change callback.
 */
package com.obvaren.emicall.ui.prefs;

import android.widget.CompoundButton;

/**
 * 通知类选择框的监听
 *
 */
final class PrefsMainNotifyListener implements CompoundButton.OnCheckedChangeListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置页
	 */
    PrefsMainNotifyListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.notifyToggle.setChecked(isChecked);
        if (isChecked == false) {
            activity.prefs.put("set_notify", false);
        } else {
            activity.prefs.put("set_notify", true);
        }
    }
}
